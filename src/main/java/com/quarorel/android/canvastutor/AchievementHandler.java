/*
 * Unlocks game-service achievements after a quest, judged from the shared Settings singleton:
 * count tiers on completedQuests, one for finishing without help, and a 50 and a 100 tier for each
 * progress counter. Every request goes through the given resolver. The Android resolver ignores
 * requests while signed out, so conditions already met are requested again on every call.
 */
package com.quarorel.android.canvastutor;

import com.quarorel.games.lib.resolver.ActionResolver;

public class AchievementHandler {

	/**
	 * Each condition is checked on its own, so one call can request several unlocks. For example,
	 * with 30 completed quests it requests the achievements at 1, 7 and 30. useHelp false adds the
	 * no-help one whatever the counts are.
	 */
	public static void questCompleted(ActionResolver resolver, boolean useHelp) {
		if (Settings.getInstance().completedQuests.size>=1)
			resolver.gameServicesUnlockAchievement("CgkI1sTiruocEAIQAA");
		if (!useHelp)
			resolver.gameServicesUnlockAchievement("CgkI1sTiruocEAIQBQ");
		if (Settings.getInstance().completedQuests.size>=7)
			resolver.gameServicesUnlockAchievement("CgkI1sTiruocEAIQAQ");
		if (Settings.getInstance().completedQuests.size>=30)
			resolver.gameServicesUnlockAchievement("CgkI1sTiruocEAIQAg");
		// A counter of 100 or more requests both its 50 and its 100 tier, because neither branch
		// excludes the other.
		if (Settings.getInstance().progressAnt>=50)
			resolver.gameServicesUnlockAchievement("CgkI1sTiruocEAIQDA");
		if (Settings.getInstance().progressAnt>=100)
			resolver.gameServicesUnlockAchievement("CgkI1sTiruocEAIQBg");
		if (Settings.getInstance().progressCha>=50)
			resolver.gameServicesUnlockAchievement("CgkI1sTiruocEAIQEA");
		if (Settings.getInstance().progressCha>=100)
			resolver.gameServicesUnlockAchievement("CgkI1sTiruocEAIQCg");
		if (Settings.getInstance().progressCol>=50)
			resolver.gameServicesUnlockAchievement("CgkI1sTiruocEAIQDg");
		if (Settings.getInstance().progressCol>=100)
			resolver.gameServicesUnlockAchievement("CgkI1sTiruocEAIQCA");
		if (Settings.getInstance().progressInk>=50)
			resolver.gameServicesUnlockAchievement("CgkI1sTiruocEAIQDQ");
		if (Settings.getInstance().progressInk>=100)
			resolver.gameServicesUnlockAchievement("CgkI1sTiruocEAIQBw");
		if (Settings.getInstance().progressPro>=50)
			resolver.gameServicesUnlockAchievement("CgkI1sTiruocEAIQDw");
		if (Settings.getInstance().progressPro>=100)
			resolver.gameServicesUnlockAchievement("CgkI1sTiruocEAIQCQ");
	}

}
