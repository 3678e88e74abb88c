// Stand-in for Google Play services' LeaderboardsClient (not served here): only the members this app calls.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records the best (highest) score submitted to each leaderboard for this process (cleared by
 * {@link Games#reset()}).
 */
public final class LeaderboardsClient {

	static final Map<String, Long> SCORES = new LinkedHashMap<>();

	LeaderboardsClient() {
	}

	public void submitScore(String leaderboardId, long score) {
		// The higher score always wins here, unlike Play services, where a leaderboard set to
		// smaller-is-better keeps the lowest score.
		SCORES.merge(leaderboardId, score, Math::max);
	}

	/**
	 * The leaderboard screen: action "com.google.android.gms.games.SHOW_LEADERBOARD", with the id
	 * in the String extra "leaderboard_id".
	 */
	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
				.putExtra("leaderboard_id", leaderboardId));
	}

	/** Test hook: read-only view of leaderboard id to best submitted score. */
	public static Map<String, Long> scores() {
		return Collections.unmodifiableMap(SCORES);
	}
}
