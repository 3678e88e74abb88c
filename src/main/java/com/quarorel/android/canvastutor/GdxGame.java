/*
 * Entry point of the libGDX game. On create it rolls the daily values in Settings when the stored
 * date differs from today, then picks the first screen. firstScreen checks its cases in order and
 * the first match wins: first run, more than a week without quests, a due rating or crowdfunding
 * popup, a due startup popup, and otherwise the main screen. Branches that change Settings save
 * them before returning, so the change is kept even if the app quits straight after.
 */
package com.quarorel.android.canvastutor;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.MathUtils;
import com.quarorel.android.canvastutor.screens.CrowdfundingScreen;
import com.quarorel.android.canvastutor.screens.FirstTimeScreen;
import com.quarorel.android.canvastutor.screens.MainScreen;
import com.quarorel.android.canvastutor.screens.RatingScreen;
import com.quarorel.android.canvastutor.screens.StartupScreen;
import com.quarorel.games.lib.resolver.ActionResolver;
import com.quarorel.games.lib.utils.Utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The game: starts a new day when the date has changed, then opens the first screen.
 */
public class GdxGame extends Game {

	/** How many palette.<n> entries data/bundle holds. */
	public static final int PALETTES = 8;
	/** The crowdfunding campaign's end, as CrowdfundingScreen names it. */
	private static final String CROWDFUNDING_END = "2016-06-20";
	/**
	 * Day threshold: the stat penalty needs more than this many days, and the popups need at least
	 * this many.
	 */
	private static final int POPUP_DAYS = 7;

	private final ActionResolver resolver;
	private final AdHandler adHandler;
	private final int platform;

	public GdxGame(ActionResolver resolver, AdHandler adHandler, int platform) {
		this.resolver = resolver;
		this.adHandler = adHandler;
		this.platform = platform;
	}

	public ActionResolver getResolver() {
		return resolver;
	}

	public AdHandler getAdHandler() {
		return adHandler;
	}

	/** 0 is Android. */
	public int getPlatform() {
		return platform;
	}

	@Override
	public void create() {
		// Without this Android closes the activity before any screen's back handling runs.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);

		Settings settings = Settings.getInstance();
		// Dates are compared as strings; a missing stored date also triggers the reset.
		if (!Utils.getTodayDate().equals(settings.todayDate)) {
			settings.todayDate = Utils.getTodayDate();
			settings.todayCompletedQuests = 0;
			settings.todayRouletteStopped = false;
			// The ranges Roulette draws its labels from.
			settings.todayRoulette0 = MathUtils.random(0, 8);
			settings.todayRoulette1 = MathUtils.random(0, 19);
			settings.todayRoulette2 = MathUtils.random(0, 22);
			// Both bounds are inclusive, so this gives 0..7 for the eight palettes.
			settings.todayPalette = MathUtils.random(0, PALETTES - 1);
			Settings.save();
		}

		setScreen(firstScreen());
	}

	private Screen firstScreen() {
		Settings settings = Settings.getInstance();
		if (Settings.get(Settings.FLAG_FIRST_TIME)) {
			Settings.setFalse(Settings.FLAG_FIRST_TIME);
			Settings.save();
			return new FirstTimeScreen(this);
		}
		// A week without quests costs 10 points of every stat.
		if (daysSince(settings.lastQuestDate) > POPUP_DAYS) {
			settings.progressAnt = MathUtils.clamp(settings.progressAnt - 10, 0, 100);
			settings.progressPro = MathUtils.clamp(settings.progressPro - 10, 0, 100);
			settings.progressInk = MathUtils.clamp(settings.progressInk - 10, 0, 100);
			settings.progressCol = MathUtils.clamp(settings.progressCol - 10, 0, 100);
			settings.progressCha = MathUtils.clamp(settings.progressCha - 10, 0, 100);
			settings.lastQuestDate = Utils.getTodayDate();
			Settings.save();
			return new MainScreen(this, 1);
		}
		if (!Settings.get(Settings.FLAG_LEFT_RATING) && daysSince(settings.lastRatingPopupDate) >= POPUP_DAYS) {
			// Until the campaign's end, the crowdfunding screen takes the rating popup's place.
			if (new Date().before(Utils.stringToDate(CROWDFUNDING_END))) {
				return new CrowdfundingScreen(this);
			}
			return new RatingScreen(this);
		}
		if (daysSince(settings.lastPopupDate) >= POPUP_DAYS) {
			return new StartupScreen(this);
		}
		return new MainScreen(this);
	}

	private static long daysSince(String date) {
		// Whole days from the stored date to today, with both parsed by Utils in the format
		// getTodayDate produces.
		return Utils.getDateDiff(Utils.stringToDate(date), Utils.stringToDate(Utils.getTodayDate()), TimeUnit.DAYS);
	}

	@Override
	public void dispose() {
		super.dispose();
		Assets.dispose();
	}
}
