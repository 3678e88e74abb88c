// Stand-in for Google Play services' Games (not served here): only the members this app calls.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Hands out the game-service clients. Their state (unlocked achievements, best scores, saved
 * snapshots) is kept in static fields for this process and shared by all clients.
 */
public final class Games {

	private Games() {
	}

	/**
	 * Context and account are ignored, so every client shares one process-wide state, unlike Play
	 * services, where a client acts for the account it was given.
	 */
	public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
		return new AchievementsClient();
	}

	public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
		return new LeaderboardsClient();
	}

	public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
		return new PlayersClient(account);
	}

	public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
		return new SnapshotsClient();
	}

	/**
	 * Test hook: clears all Play services stand-in state of this process: the signed-in account,
	 * unlocked achievements, submitted scores and saved and open snapshots.
	 */
	public static void reset() {
		GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
		AchievementsClient.UNLOCKED.clear();
		LeaderboardsClient.SCORES.clear();
		SnapshotsClient.SAVED.clear();
		SnapshotsClient.OPEN.clear();
	}
}
