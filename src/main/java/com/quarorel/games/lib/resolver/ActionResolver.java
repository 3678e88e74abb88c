/*
 * The contract between the platform-independent game core and each platform's services. Calls go
 * from the game to the platform, and the results of sign-in and cloud saves come back
 * asynchronously through the two listener interfaces rather than as return values.
 */
package com.quarorel.games.lib.resolver;

/**
 * Platform services the game core asks for: game services (sign-in, leaderboards, achievements,
 * saved games), store, social and plain UI helpers. Each platform supplies its own implementation.
 */
public interface ActionResolver {

	/**
	 * Told when a game-services sign-in attempt ends.
	 */
	interface GameServicesSignInListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/**
	 * Told when a cloud save or load ends. A loaded payload arrives as the raw stored bytes.
	 */
	interface GameServicesSaveListener {
		void saveSuccess();

		void saveFailed(String message);

		/**
		 * The bytes arrive as stored and the receiver decodes them, as GameActivity does into
		 * Settings.
		 */
		void loadSuccess(byte[] data);

		void loadFailed(String message);
	}

	// Game services

	void gameServicesLogin();

	void gameServicesLogOut();

	boolean gameServicesIsSignedIn();

	String gameServicesGetPlayerId();

	String gameServicesGetPlayerName();

	void gameServicesSubmitScore(int score, String leaderboardId);

	void gameServicesShowLeaderboard(String leaderboardId);

	void gameServicesUnlockAchievement(String achievementId);

	void gameServicesShowAchievements();

	/**
	 * Takes the payload as a string, while loadSuccess hands it back as bytes.
	 */
	void gameServicesSaveGame(String payload);

	void gameServicesLoadGame();

	boolean gameServicesAvailable();

	// Store

	void googlePlayRating();

	/**
	 * Takes a product name; how that name maps to a store product is left to the platform.
	 */
	void inAppPurchase(String name);

	// Web and social

	void openUrl(String url);

	void facebookShowPage(String fbPageName);

	void facebookShare(String title, String description, String link);

	void twitterShowPage(String twitterUser, String twitterId);

	void twitterShare(String text);

	// Activities and UI

	/**
	 * @param name fully qualified class name of the activity to start
	 */
	void startActivity(String name);

	/**
	 * @param name fully qualified class name of the activity to start
	 * @param data optional string handed to the activity, may be null
	 */
	void startActivity(String name, String data);

	void showToast(String text);

	void showAlertDialog(String title, String text);

	void showErrorDialog(String title, String text);
}
