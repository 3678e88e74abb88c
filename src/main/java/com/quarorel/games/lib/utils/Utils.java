/*
 * Converts between Date values and day strings in one fixed pattern, compares days, and builds
 * small graphics helpers. Every date call builds its own strict formatter through dateFormat.
 * isToday and getTodayDate both go through dateToString, so they compare the same local-day text.
 * getDateDiff shifts both instants to local wall-clock time before converting when days are asked
 * for, and uses elapsed time for every other unit.
 */
package com.quarorel.games.lib.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date and graphics helpers. Dates travel as "yyyy-MM-dd" strings in the default time zone.
 */
public final class Utils {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private Utils() {
	}

	/**
	 * A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US keeps
	 * the digits ASCII whatever the device language is.
	 */
	private static SimpleDateFormat dateFormat() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
		// Non-lenient parsing refuses fields out of range, such as month 13 or a day 30 in
		// February, instead of rolling them over into a later date.
		format.setLenient(false);
		return format;
	}

	/**
	 * Parses a "yyyy-MM-dd" string to local midnight of that day.
	 *
	 * @throws GdxRuntimeException when the string is null or is not a valid date in that form
	 */
	public static Date stringToDate(String date) {
		if (date == null) throw new GdxRuntimeException("Invalid date: null");
		ParsePosition position = new ParsePosition(0);
		// This parse overload returns null on failure instead of throwing, and it advances the
		// position to just past the last character it used.
		Date result = dateFormat().parse(date, position);
		// The whole string must be a date: trailing text is refused too.
		if (result == null || position.getIndex() != date.length()) {
			throw new GdxRuntimeException("Invalid date: " + date);
		}
		return result;
	}

	/**
	 * @return the local day of the date as "yyyy-MM-dd"
	 */
	public static String dateToString(Date date) {
		return dateFormat().format(date);
	}

	/**
	 * @return today's local day as "yyyy-MM-dd"
	 */
	public static String getTodayDate() {
		return dateToString(new Date());
	}

	/**
	 * Returns to - from in the given unit, truncated toward zero. For TimeUnit.DAYS the
	 * difference is taken on the local wall clock, so a 23 or 25 hour day at a daylight-saving
	 * change still counts as one day: two local midnights are always a whole number of days
	 * apart. Other units measure elapsed time.
	 */
	public static long getDateDiff(Date from, Date to, TimeUnit timeUnit) {
		long fromMillis = from.getTime();
		long toMillis = to.getTime();
		if (timeUnit == TimeUnit.DAYS) {
			TimeZone zone = TimeZone.getDefault();
			// Adding each instant's zone offset turns both into wall-clock milliseconds. Example:
			// two local midnights around a spring-forward day are 23 hours apart in real time, but
			// the later one gains one more hour of offset, so they differ by exactly 24 hours,
			// which converts to 1 day.
			fromMillis += zone.getOffset(fromMillis);
			toMillis += zone.getOffset(toMillis);
		}
		// convert truncates toward zero, so 47 hours gives 1 day, and a from later than to gives a
		// negative count.
		return timeUnit.convert(toMillis - fromMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * @return true when the date falls on today's local day
	 */
	public static boolean isToday(Date date) {
		return dateToString(date).equals(getTodayDate());
	}

	/**
	 * Creates a 1x1 texture of the given colour. Needs a GL context; the texture is never
	 * disposed by this class.
	 */
	public static TextureRegion createTextureRegionPixel(Color color) {
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(color);
		pixmap.fill();
		Texture texture = new Texture(pixmap);
		pixmap.dispose();
		return new TextureRegion(texture);
	}

	/**
	 * Relative luminance of the colour's r, g and b (Rec. 709 weights), from 0 (black) to 1
	 * (white). Alpha is ignored.
	 */
	public static float getColorLuminosity(Color color) {
		// The three weights sum to 1, so pure green (0, 1, 0) gives 0.7152 and mid grey (0.5, 0.5,
		// 0.5) gives 0.5.
		return 0.2126f * color.r + 0.7152f * color.g + 0.0722f * color.b;
	}
}
