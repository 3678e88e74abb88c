/*
 * Tests the quest rules that Settings applies and the screens show. These rules are the girl's
 * level drawn from the summed stat points, the bonuses that a completion adds and that a
 * cancellation takes back within 0 to 100, and undoing a quest and a tutorial done on the same day
 * independently. They also cover the hold that completes a quest and unlocks achievements, with
 * the cloud save skipped when autosave is off. Each test seeds the save through returning and then
 * drives the game with the helpers of ScreensJobsTest.
 */
package com.quarorel.android.canvastutor;

import static com.quarorel.android.canvastutor.GdxGameTest.returning;
import static com.quarorel.android.canvastutor.ScreensJobsTest.*;
import static org.junit.Assert.*;

import com.google.android.gms.games.AchievementsClient;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.models.Quest;
import com.quarorel.android.canvastutor.scene2d.widgets.ImageWithParticleEffect;
import com.quarorel.android.canvastutor.screens.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** The rules the quests, the girl and the achievements rest on. */
@RunWith(RobolectricTestRunner.class)
public class QuestRulesTest {

	@Test
	public void theGirlGrowsALevelEveryTwentyFiveStatPointsUpToFiveAndTheQuestButtonDimsOnceTodaysIsDone() {
		// Today is already done, so the quest button starts in its disabled region and does not
		// pulse.
		GameHost h = returning(s -> done(s, TODAY));
		assertSame(Assets.atlas.findRegion("menu-quest-disabled"), region(questButton(h)));
		assertEquals(0, questButton(h).getActions().size);
		// Pairs of stat-point sum and expected girl frame: each 25 points adds a level, so 24
		// gives 1, 25 gives 2 and 99 gives 4, and the level stops at 5, so 500 still gives 5.
		int[][] sumAndLevel = {{0, 1}, {24, 1}, {25, 2}, {99, 4}, {100, 5}, {500, 5}};
		for (int[] c : sumAndLevel) {
			Settings s = Settings.getInstance();
			// Spreads the sum over the five stats and puts the remainder on anatomy, so 99 becomes
			// 19 on each stat plus 4 more on anatomy.
			s.progressAnt = s.progressPro = s.progressInk = s.progressCol = s.progressCha = c[0] / 5;
			s.progressAnt += c[0] % 5;
			// MainScreen is rebuilt so that the girl image is chosen again from the new stats.
			open(h, MainScreen::new);
			assertSame("sum " + c[0], Assets.atlas.findRegion("girl/0" + c[1]), region(find(h, ImageWithParticleEffect.class).getImage()));
		}
	}

	@Test
	public void aCompletionAddsItsBonusesWithinZeroToAHundredOnceAndKeepsTheDaysPaletteOrDraws() {
		returning(s -> {
			s.startDate = "2026-03-02";
			s.progressAnt = 98;
			s.todayPalette = 6;
			s.todayRoulette0 = 1; s.todayRoulette1 = 2; s.todayRoulette2 = 3;
		});
		Settings s = Settings.getInstance();
		// Week 0's Sunday: anatomy +3, proportions +1, character +1.
		assertNotNull(Settings.completeQuest("2026-03-08"));
		// Anatomy goes from 98 to 101, which is cut to 100, and one completion is counted for
		// today.
		assertEquals(Arrays.asList(100, 1, 1, 1), Arrays.asList(s.progressAnt, s.progressPro, s.progressCha, s.todayCompletedQuests));
		// A second completion of the same day returns null and adds no bonus a second time.
		assertNull(Settings.completeQuest("2026-03-08"));
		assertEquals(Arrays.asList(1, 1), Arrays.asList(s.completedQuests.size, s.progressPro));
		// Character is set to 0 so that the cancellation's minus 1 must stop at 0, while anatomy
		// drops from 100 to 97.
		s.progressCha = 0;
		Settings.cancelQuest("2026-03-08");
		assertEquals(Arrays.asList(97, 0, 0, 0, 0), Arrays.asList(s.progressAnt, s.progressPro, s.progressCha, s.todayCompletedQuests, s.completedQuests.size));

		// A completion on a palette day stores the day's palette, 6, and one on a roulette day
		// stores the day's three draws.
		assertEquals(6, Settings.completeQuest("2026-03-04").getPalette());
		CompletedQuest roulette = Settings.completeQuest("2026-03-13");
		assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(roulette.getRoulette0(), roulette.getRoulette1(), roulette.getRoulette2()));
	}

	@Test
	public void undoingADaysQuestOrTheTutorialDoneThatDayLeavesTheOther() {
		returning(s -> { });
		Settings.completeTutorial("FACE");
		Settings.completeQuest(TODAY);
		Settings.cancelQuest(TODAY);
		assertNotNull(Settings.getCompletedTutorial("FACE"));
		assertNull(Settings.getCompletedQuest(TODAY));
		Settings.completeQuest(TODAY);
		Settings.cancelTutorial("FACE");
		assertNull(Settings.getCompletedTutorial("FACE"));
		assertNotNull(Settings.getCompletedQuest(TODAY));
	}

	@Test
	public void aShortHoldCompletesNothingAndAFullOneUnlocksWhatNowHoldsButSavesToTheCloudOnlyWithAutosave() throws Exception {
		GameHost h = returning(s -> {
			s.flags[Settings.FLAG_AUTOSAVE] = false;
			for (int i = 1; i <= 6; i++) done(s, GdxGameTest.daysAgo(i));
		});
		h.signIn("player-1", "Ann");
		Quest q = Quest.getQuest(new Date());
		// Anatomy is set so that the quest bonus lands it exactly on 50, and character one short
		// of 50.
		Settings.getInstance().progressAnt = 50 - q.getBonus_ant();
		Settings.getInstance().progressCha = 49 - q.getBonus_cha();
		h.tap(questButton(h));
		// A 1.5 s press is shorter than the 2.1 s press of hold, so nothing is completed yet.
		h.press(h.button("confirm"), 1.5f);
		assertNull(Settings.getCompletedQuest(TODAY));
		hold(h);
		assertNotNull(Settings.getCompletedQuest(TODAY));
		// 1 and 7 quests, anatomy 50; not character 50.
		assertEquals(Arrays.asList("CgkI1sTiruocEAIQAA", "CgkI1sTiruocEAIQAQ", "CgkI1sTiruocEAIQDA"),
				Arrays.asList(AchievementsClient.unlocked().toArray()));
		// cloud throws when no snapshot exists, and that happens here because autosave is off.
		try {
			cloud();
			fail("saved to the cloud");
		} catch (RuntimeException e) {
			// no snapshot was written
		}
	}
}
