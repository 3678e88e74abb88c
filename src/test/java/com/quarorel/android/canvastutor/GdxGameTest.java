/*
 * Checks what the game does at start-up for a player who has finished the tutorial. returning
 * builds the game on a save edited through a callback, with the first-time flag cleared. Each test
 * then reads Settings.getInstance() or the current screen to see how the start reacted to the past
 * dates. All dates are built relative to today by daysAgo, so the tests hold on any day.
 */
package com.quarorel.android.canvastutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.quarorel.android.canvastutor.screens.MainScreen;
import com.quarorel.android.canvastutor.screens.RatingScreen;
import com.quarorel.android.canvastutor.screens.StartupScreen;
import com.quarorel.games.lib.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.function.Consumer;

/** The game's start for a returning player: the new day and the first-screen rules. */
@RunWith(RobolectricTestRunner.class)
public class GdxGameTest {

	/**
	 * Calendar carries across month and year ends, so one day before the first of a month gives
	 * the last day of the month before.
	 */
	static String daysAgo(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -days);
		return Utils.dateToString(cal.getTime());
	}

	/** A player who has seen the tutorial, with every date stamped today. */
	static GameHost returning(Consumer<Settings> edit) {
		return GameHost.start(settings -> {
			// Cleared before the test's own edit, which may still change it.
			settings.flags[Settings.FLAG_FIRST_TIME] = false;
			edit.accept(settings);
		});
	}

	@Test
	public void aNewDayResetsTodaysCountersAndDrawsTodaysRouletteAndPalette() {
		returning(settings -> {
			settings.todayDate = daysAgo(1);
			settings.todayCompletedQuests = 3;
			settings.todayRouletteStopped = true;
			settings.todayRoulette0 = -1;
			settings.todayRoulette1 = -1;
			settings.todayRoulette2 = -1;
			settings.todayPalette = -1;
		});
		Settings settings = Settings.getInstance();
		assertEquals(Utils.getTodayDate(), settings.todayDate);
		assertEquals(0, settings.todayCompletedQuests);
		assertFalse(settings.todayRouletteStopped);
		assertTrue(settings.todayRoulette0 >= 0 && settings.todayRoulette0 <= 8);
		assertTrue(settings.todayRoulette1 >= 0 && settings.todayRoulette1 <= 19);
		assertTrue(settings.todayRoulette2 >= 0 && settings.todayRoulette2 <= 22);
		// The drawn palette index must name a bundle entry that holds five comma-separated values.
		assertTrue(Assets.bundle().get("palette." + settings.todayPalette).split(",").length == 5);
	}

	@Test
	public void theSameDayKeepsTodaysCounters() {
		returning(settings -> settings.todayCompletedQuests = 2);
		assertEquals(2, Settings.getInstance().todayCompletedQuests);
	}

	@Test
	public void moreThanAWeekWithoutQuestsCostsTenPointsOfEveryStatAndShowsTheLoseAlert() {
		GameHost host = returning(settings -> {
			settings.lastQuestDate = daysAgo(8);
			// Eight days since the last quest is past the week limit. Example: 50 drops to 40 and
			// 100 to 90, while 5 and 10 drop to 0 and 0 stays 0, so each loss stops at zero.
			settings.progressAnt = 50;
			settings.progressPro = 5;
			settings.progressInk = 100;
			settings.progressCol = 10;
			settings.progressCha = 0;
		});
		assertTrue(host.screen() instanceof MainScreen);
		Settings settings = Settings.getInstance();
		assertEquals(40, settings.progressAnt);
		assertEquals(0, settings.progressPro);
		assertEquals(90, settings.progressInk);
		assertEquals(0, settings.progressCol);
		assertEquals(0, settings.progressCha);
		// The last quest date is moved to today, so the next start does not see the same gap
		// again.
		assertEquals(Utils.getTodayDate(), settings.lastQuestDate);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Assets.bundle().get("dialog.lose.title"), org.robolectric.Shadows.shadowOf(alert).getTitle().toString());
	}

	@Test
	public void exactlyAWeekWithoutQuestsCostsNothing() {
		GameHost host = returning(settings -> {
			// Seven days is the boundary, because the penalty needs more than a week.
			settings.lastQuestDate = daysAgo(7);
			settings.progressAnt = 50;
		});
		assertEquals(50, Settings.getInstance().progressAnt);
		assertTrue(host.screen() instanceof MainScreen);
		// Without a penalty there is no alert dialog either.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theRatingPopupComesAWeekAfterTheLastOneUntilThePlayerLeftARating() {
		// Seven days since the last popup is enough to show it again; the six-day case below is
		// not.
		assertTrue(returning(settings -> settings.lastRatingPopupDate = daysAgo(7)).screen() instanceof RatingScreen);
		assertEquals("the popup stamps its date", Utils.getTodayDate(), Settings.getInstance().lastRatingPopupDate);

		// Even a month later, a player who has already left a rating goes to the main screen.
		assertTrue(returning(settings -> {
			settings.lastRatingPopupDate = daysAgo(30);
			settings.flags[Settings.FLAG_LEFT_RATING] = true;
		}).screen() instanceof MainScreen);

		assertTrue(returning(settings -> settings.lastRatingPopupDate = daysAgo(6)).screen() instanceof MainScreen);
	}

	@Test
	public void theStartupPopupComesAWeekAfterTheLastOne() {
		// Like the rating popup, it stamps today's date when it appears.
		assertTrue(returning(settings -> settings.lastPopupDate = daysAgo(7)).screen() instanceof StartupScreen);
		assertEquals(Utils.getTodayDate(), Settings.getInstance().lastPopupDate);
	}
}
