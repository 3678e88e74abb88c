/*
 * Robolectric tests that drive the game's Android side: the launcher's permission loop, Play Games
 * sign-in, achievements and cloud saves, the daily reminder alarm, banner and interstitial ads,
 * outside links, purchases and quest date arithmetic. Most tests start a running game through
 * GdxGameTest.returning or GameHost.start, whose lambdas seed Settings before launch. They then
 * drive it with host taps, frames and sign-ins and check Robolectric shadow state: toasts, started
 * intents, alarms and notifications. The started helper empties the started-activity queue, so
 * each call sees only intents since the previous one. Tests therefore call it once up front to
 * throw away launch-time intents. AchievementsClient.unlocked and LeaderboardsClient.scores are
 * read as the record of what the game reported.
 */
package com.quarorel.android.canvastutor;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.models.Quest;
import com.quarorel.android.canvastutor.scene2d.widgets.Menu;
import com.quarorel.games.lib.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** The jobs game services, ads, links, purchases and the reminder do for the game. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

	/**
	 * Sign-in screens are recognised by this intent action; the two strings after it are the exact
	 * toast texts the game shows.
	 */
	private static final String SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
	private static final String SIGN_IN_FAILED = "Sign in failed. Please try again later.";
	private static final String NOT_SIGNED_IN = "Not signed in to Play Game Services! Please wait or login manually.";
	/**
	 * One hour in milliseconds; the reminder interval is 24 * HOUR = 86,400,000.
	 */
	private static final long HOUR = 3600_000L;

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The activities an activity started since the last call, in order (Robolectric gives the latest first). */
	private static List<Intent> started(Activity activity) {
		List<Intent> all = new java.util.ArrayList<>();
		// Each getNextStartedActivity pops the newest intent, so inserting at index 0 restores
		// launch order: if A then B were started, B is popped first giving [B], then A gives [A,
		// B].
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) all.add(0, i);
		return all;
	}

	private static long signInScreens(Activity activity) {
		// Drains the whole queue, so intents that are not sign-in screens are lost to later
		// started calls.
		return started(activity).stream().filter(i -> SIGN_IN.equals(i.getAction())).count();
	}

	/** Answers the last permission request as the system does, with what is granted now. */
	private static void answer(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Each result is the current checkSelfPermission, so what a test grants before calling
		// answer decides which permissions come back granted.
		int[] results = Arrays.stream(request.requestedPermissions).mapToInt(activity::checkSelfPermission).toArray();
		Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		// The request code is passed back unchanged so the activity can match the answer to its
		// own request; this who prefix is the one Activity routes to onRequestPermissionsResult.
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
	}

	@Test
	public void theLauncherAsksAgainForADeniedPermissionUntilItMayNotAskThenStartsTheGame() throws Exception {
		// INTERNET is granted before launch, so the first request must name every other manifest
		// permission.
		shadowOf(app()).grantPermissions(INTERNET);
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		ShadowActivity shadow = shadowOf(launcher);
		ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
		PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
		HashSet<String> missing = new HashSet<>(Arrays.asList(info.requestedPermissions));
		missing.remove(INTERNET);
		assertEquals(missing, new HashSet<>(Arrays.asList(first.requestedPermissions)));

		// Granting all but CAMERA makes each answer report CAMERA as the only denial.
		missing.remove(CAMERA);
		shadowOf(app()).grantPermissions(missing.toArray(new String[0]));
		ShadowPackageManager packages = shadowOf(app().getPackageManager());
		// With a rationale still allowed, the launcher must ask for CAMERA again and neither start
		// the game nor finish.
		packages.setShouldShowRequestPermissionRationale(CAMERA, true); // denied once
		answer(launcher);
		assertArrayEquals(new String[] {CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
		ComponentName game = new ComponentName(app(), GameActivity.class);
		assertTrue(started(launcher).stream().noneMatch(i -> game.equals(i.getComponent())));
		assertFalse(launcher.isFinishing());

		// Once the system may no longer ask, the last request stays the CAMERA one, and the
		// launcher starts the game and finishes.
		packages.setShouldShowRequestPermissionRationale(CAMERA, false); // denied with don't ask again
		answer(launcher);
		assertArrayEquals(new String[] {CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
		assertTrue(started(launcher).stream().anyMatch(i -> game.equals(i.getComponent())));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void aFailedSilentSignInOpensTheSignInScreenWhichOnceDeclinedOnlyTheSettingsLoginOpensAgain() {
		// The empty lambda keeps default settings; the failed silent sign-in at launch leaves the
		// sign-in screen as the first started intent along with the failure toast.
		GameHost host = GdxGameTest.returning(settings -> { });
		AndroidActionResolver resolver = host.activity.actionResolver;
		ShadowActivity shadow = shadowOf(host.activity);
		Intent screen = started(host.activity).get(0);
		assertEquals(SIGN_IN, screen.getAction());
		assertEquals(SIGN_IN_FAILED, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();

		// Cancelling the screen and resuming shows the failure toast again but opens no new
		// screen, so a declined sign-in does not loop.
		shadow.receiveResult(screen, Activity.RESULT_CANCELED, null);
		resolver.onResume(); // the game's, as the screen closes
		host.frame();
		assertEquals(SIGN_IN_FAILED, ShadowToast.getTextOfLatestToast());
		assertFalse(resolver.gameServicesIsSignedIn());
		assertEquals(0, signInScreens(host.activity));

		// Only the LOGIN button under settings starts sign-in again; host.signIn completes it with
		// a player id and name.
		host.tap(host.button("settings"));
		host.tap(textButton(host, "LOGIN"));
		host.signIn("p-1", "Anna");

		assertTrue(resolver.gameServicesIsSignedIn());
		assertEquals("p-1", resolver.gameServicesGetPlayerId());
		assertEquals("Anna", resolver.gameServicesGetPlayerName());
	}

	@Test
	public void bootSchedulesTheDailyReminderWhichOpensTheLauncher() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// ELAPSED_REALTIME counts from boot and does not wake the device; the first trigger is 8
		// hours after now, then it repeats every 24 hours.
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		assertEquals(24 * HOUR, alarm.getIntervalMs());
		assertEquals(SystemClock.elapsedRealtime() + 8 * HOUR, alarm.getTriggerAtMs());

		// The alarm's PendingIntent carries the intent for ScheduledService; handling it directly
		// must post exactly one notification whose tap opens the launcher.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		ScheduledService service = Robolectric.buildService(ScheduledService.class, intent).create().get();
		service.onHandleIntent(intent);
		List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(new ComponentName(app(), AndroidLauncher.class), open.getComponent());
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(GameHost host, Class<T> type) {
		// Returns the first actor of the type in the order host.actors lists them; the
		// AssertionError fails the test when none exists.
		return (T) host.actors().stream().filter(type::isInstance).findFirst().orElseThrow(AssertionError::new);
	}


	@Test
	public void completingTodaysQuestUnlocksAchievementsAndSavesToTheCloudForTheNextRun() throws Exception {
		// With today's roulette already stopped, the menu's first child opens today's quest, and
		// confirm is held for 2.1 seconds to complete it.
		GameHost host = GdxGameTest.returning(settings -> settings.todayRouletteStopped = true);
		host.signIn("p-1", "Anna");
		host.tap(find(host, Menu.class).getChildren().first());
		host.press(host.button("confirm"), 2.1f);
		String today = Utils.getTodayDate();
		assertNotNull(Settings.getCompletedQuest(today));
		assertEquals(new HashSet<>(Arrays.asList("CgkI1sTiruocEAIQAA")), AchievementsClient.unlocked());

		// After the local save file is deleted and GameHost.saved is called, the quest is gone
		// from Settings, so its return after gameServicesLoadGame and one frame can only come from
		// the cloud save.
		Gdx.files.local("game.sav").delete();
		GameHost.saved();
		assertNull(Settings.getCompletedQuest(today));
		host.activity.actionResolver.gameServicesLoadGame();
		host.frame();
		assertNotNull(Settings.getCompletedQuest(today));
	}

	@Test
	public void aCompletedTutorialUnlocksItsAchievementsButSavesToTheCloudOnlyWithAutosave() {
		// Autosave is off, so the completed tutorial must still unlock achievements but write no
		// snapshot.
		GameHost host = GdxGameTest.returning(settings -> settings.flags[Settings.FLAG_AUTOSAVE] = false);
		host.signIn("p-1", "Anna");
		openShopRow(host, "Drawing faces");
		// Two taps of calendar-next, each followed by 0.3 seconds for the page turn, reach the
		// tutorial's last page.
		for (int page = 1; page < 3; page++) {
			host.tap(host.button("calendar-next"));
			host.seconds(0.3f);
		}
		host.press(host.button("confirm"), 2.1f);
		assertNotNull(Settings.getCompletedTutorial("FACE"));
		assertEquals(new HashSet<>(Arrays.asList("CgkI1sTiruocEAIQAA", "CgkI1sTiruocEAIQBQ")), AchievementsClient.unlocked());
		// Opening the snapshot without creating it fails, which shows nothing was saved to the
		// cloud.
		assertFalse(Games.getSnapshotsClient(null, null).open("Snapshot-CanvasTutor", false, 3).isSuccessful());
	}

	@Test
	public void achievementsUnlockWhereTheirThresholdsHold() {
		// Seven quests on each of the previous seven days, plus the one questCompleted adds, and
		// progress values on both sides of 50 and 100 (49 against 50, 99 against 100) check that
		// each threshold is inclusive.
		GameHost host = GdxGameTest.returning(settings -> {
			for (int i = 1; i <= 7; i++) {
				CompletedQuest quest = new CompletedQuest();
				quest.setDate(GdxGameTest.daysAgo(i));
				settings.completedQuests.add(quest);
			}
			settings.progressAnt = 100;
			settings.progressCha = 49;
			settings.progressCol = 50;
			settings.progressInk = 99;
			settings.progressPro = 100;
		});
		host.signIn("p-1", "Anna");
		AchievementHandler.questCompleted(host.activity.actionResolver, false);
		host.frame();
		assertEquals(new HashSet<>(Arrays.asList("CgkI1sTiruocEAIQAA", "CgkI1sTiruocEAIQBQ", "CgkI1sTiruocEAIQAQ", "CgkI1sTiruocEAIQDA",
				"CgkI1sTiruocEAIQBg", "CgkI1sTiruocEAIQDg", "CgkI1sTiruocEAIQDQ", "CgkI1sTiruocEAIQDw", "CgkI1sTiruocEAIQCQ")), AchievementsClient.unlocked());
	}

	@Test
	public void achievementsLeaderboardsAndScoresNeedASignedInPlayer() {
		GameHost host = GdxGameTest.returning(settings -> { });
		AndroidActionResolver resolver = host.activity.actionResolver;
		// Before sign-in these calls report nothing and show the not-signed-in toast once the
		// frame runs.
		resolver.gameServicesSubmitScore(42, "lb");
		resolver.gameServicesUnlockAchievement("a");
		resolver.gameServicesShowLeaderboard("lb");
		host.frame();
		assertEquals(NOT_SIGNED_IN, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		host.tap(host.button("profile"));
		host.tap(host.button("achievements"));
		assertEquals(NOT_SIGNED_IN, ShadowToast.getTextOfLatestToast());
		assertTrue(LeaderboardsClient.scores().isEmpty() && AchievementsClient.unlocked().isEmpty());

		// After sign-in the achievements and leaderboard screens open in call order, so index 0 is
		// achievements and index 1 carries the leaderboard id, and the score is recorded under its
		// id.
		host.signIn("p-1", "Anna");
		host.tap(host.button("achievements"));
		resolver.gameServicesSubmitScore(42, "lb");
		resolver.gameServicesShowLeaderboard("lb");
		host.frame();
		List<Intent> screens = started(host.activity);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screens.get(0).getAction());
		assertEquals("lb", screens.get(1).getStringExtra("leaderboard_id"));
		assertEquals(Long.valueOf(42), LeaderboardsClient.scores().get("lb"));

		// Logging out must bring back the not-signed-in toast for the achievements button.
		resolver.gameServicesLogOut();
		assertFalse(resolver.gameServicesIsSignedIn());
		ShadowToast.reset();
		host.tap(host.button("achievements"));
		assertEquals(NOT_SIGNED_IN, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsLoginAndEveryPlayServicesActivityOpenTheSignInScreenUntilAPlayerSignedIn() {
		GameHost host = GdxGameTest.returning(settings -> { });
		// Drains launch intents so later checks see only what the login path opens.
		started(host.activity);
		host.tap(host.button("settings"));
		host.tap(textButton(host, "LOGIN"));
		host.signIn("p-1", "Anna");
		host.back();
		host.tap(host.button("settings"));
		// The LOGIN button is left out of settings once a player is signed in.
		assertFalse(host.texts().contains("LOGIN"));

		// A new PlayServicesActivity picks up the existing sign-in, so it opens no sign-in screen.
		PlayServicesActivity next = Robolectric.buildActivity(PlayServicesActivity.class).setup().get();
		assertEquals("p-1", next.actionResolver.gameServicesGetPlayerId());
		assertEquals(0, signInScreens(next));

		host.activity.actionResolver.gameServicesLogOut();
		// After logout a new PlayServicesActivity opens the sign-in screen, and an OK result takes
		// its player id from the account_id extra.
		next = Robolectric.buildActivity(PlayServicesActivity.class).setup().get();
		Intent screen = started(next).get(0);
		assertEquals(SIGN_IN, screen.getAction());
		shadowOf(next).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("account_id", "p-2"));
		assertEquals("p-2", next.actionResolver.gameServicesGetPlayerId());
	}

	private static TextButton textButton(GameHost host, String text) {
		// contentEquals compares the text as a character sequence; the failure message lists the
		// actors from host.describe.
		return (TextButton) host.actors().stream().filter(a -> a instanceof TextButton && text.contentEquals(((TextButton) a).getText()))
				.findFirst().orElseThrow(() -> new AssertionError(host.describe()));
	}

	@Test
	public void theBannerHidesWhileTheGameLoadsAndShowsOnTheMainAndMenuScreens() throws Exception {
		GameHost host = GdxGameTest.returning(settings -> { });
		AndroidAdHandler ads = (AndroidAdHandler) ((GdxGame) host.activity.getApplicationListener()).getAdHandler();
		View banner = ads.getBannerAd();
		// The banner is attached to the game activity's own window.
		assertSame(host.activity.getWindow().getDecorView(), banner.getRootView());
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Disposing the assets makes the main screen load them again; two frames bring up loading,
		// which hides the banner.
		Assets.dispose(); // the main screen loads the assets again
		host.frames(2);
		assertEquals(View.GONE, banner.getVisibility());
		// Waits at most 3000 frames with 10 ms sleeps, about 30 seconds, for the background load,
		// then one more frame for the main screen.
		for (int i = 0; i < 3000 && !Assets.initialized; i++) {
			host.frame();
			Thread.sleep(10);
		}
		host.frame();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Hiding the banner by hand and then opening the profile menu shows that the menu screen
		// sets it visible itself.
		banner.setVisibility(View.GONE);
		host.tap(host.button("profile"));
		assertEquals(View.VISIBLE, banner.getVisibility());

		ads.requestInterstitial();
		boolean[] ran = {false};
		// The callback must have run after one frame, which is when the interstitial counts as
		// closed.
		ads.showInterstitial(() -> ran[0] = true);
		host.frame();
		assertTrue("the action runs once the ad closes", ran[0]);
	}

	/**
	 * Registers a fake installed package; the link code is tested against versionCode.
	 */
	private static void install(String name, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionCode = versionCode;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	@Test
	public void theArtistBannerOpensTheFacebookPageInTheFacebookApp() {
		install("com.facebook.katana", 3002850);
		GameHost host = GdxGameTest.returning(settings -> { });
		started(host.activity);
		host.tap(host.button("settings"));
		List<Actor> actors = host.actors();
		// The artist banner is the actor right after its label in actor order.
		host.tap(actors.get(actors.indexOf(host.label(Assets.bundle().get("settings.motoko"))) + 1));
		assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/exampleartistpage", started(host.activity).get(0).getDataString());
	}

	@Test
	public void linksOpenTheAppWhenItIsInstalledAndNewEnoughElseTheBrowser() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidActionResolver resolver = new AndroidActionResolver(activity);
		resolver.facebookShowPage("page");
		// A version one below what the artist-banner test installs still gets the web page on the
		// second facebookShowPage.
		install("com.facebook.katana", 3002849);
		resolver.facebookShowPage("page");
		resolver.twitterShowPage("user", "77");
		install("com.twitter.android", 1);
		resolver.twitterShowPage("user", "77");
		resolver.twitterShare("hi");
		resolver.googlePlayRating();
		resolver.facebookShare("Title", "Text", "https://link.example");
		// Up to here checkActivities is off, so the first googlePlayRating's market intent counts
		// as started; once it is on, only the registered https browser resolves and rating falls
		// back to the web store page.
		ComponentName browser = new ComponentName("browser", "Browser");
		ShadowPackageManager packages = shadowOf(app().getPackageManager());
		packages.addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		packages.addIntentFilterForActivity(browser, web);
		shadowOf(app()).checkActivities(true);
		resolver.googlePlayRating();
		List<Intent> opened = started(activity);
		assertEquals(Arrays.asList("https://www.facebook.com/page", "https://www.facebook.com/page", "https://twitter.com/user",
				"twitter://user?user_id=77", "https://twitter.com/intent/tweet?text=hi&hashtags=canvastutor&url=https://goo.gl/T3JZKb",
				"market://details?id=com.quarorel.android.canvastutor", null, "https://play.google.com/store/apps/details?id=com.quarorel.android.canvastutor"),
				opened.stream().map(Intent::getDataString).collect(Collectors.toList()));
		// Index 6 is the share chooser, whose data is null; the send intent with the link sits in
		// its EXTRA_INTENT.
		Intent share = opened.get(6).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("https://link.example", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void activitiesByNameToastsAndDialogs() {
		GameHost host = GdxGameTest.returning(settings -> { });
		AndroidActionResolver resolver = host.activity.actionResolver;
		started(host.activity);
		// The class name is resolved at run time: a class that does not exist starts nothing, so
		// only two intents follow, and the data string travels as DATA_0.
		resolver.startActivity("com.quarorel.android.canvastutor.HistoryViewerActivity", "date:2024-01-01");
		resolver.startActivity("com.quarorel.android.canvastutor.NoSuchActivity");
		resolver.startActivity("com.quarorel.android.canvastutor.HistoryActivity");
		List<Intent> opened = started(host.activity);
		assertEquals(2, opened.size());
		assertEquals(new ComponentName(app(), HistoryViewerActivity.class), opened.get(0).getComponent());
		assertEquals("date:2024-01-01", opened.get(0).getStringExtra("DATA_0"));
		assertNull(opened.get(1).getExtras());

		resolver.showToast("hello");
		resolver.showAlertDialog("Title", "Text");
		host.frame();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Text", shadowOf(alert).getMessage().toString());
		// The plain alert's neutral button only dismisses it, while the error dialog's neutral
		// button finishes the activity.
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.frame();
		assertFalse(alert.isShowing() || host.activity.isFinishing());
		resolver.showErrorDialog("Error", "Text");
		host.frame();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.frame();
		assertTrue(host.activity.isFinishing());
	}

	private static void openShopRow(GameHost host, String title) {
		// Profile, then extra, then the row title opens a shop row.
		host.tap(host.button("profile"));
		host.tap(host.button("extra"));
		host.tap(host.label(title));
	}

	@Test
	public void aTutorialUnlocksOnlyWhenTheStoreApprovesItsPurchase() throws Exception {
		GameHost host = GdxGameTest.returning(settings -> { });
		openShopRow(host, "Female figure");
		assertEquals("title, icon and download badge", 3, host.label("Female figure").getParent().getChildren().size);
		// Without store approval the purchase fails with the failure toast and the flag stays off.
		host.tap(textButton(host, "BUY"));
		host.frame();
		assertEquals(app().getString(R.string.toast_purchase_ko), ShadowToast.getTextOfLatestToast());
		assertFalse(Settings.get(Settings.FLAG_TUTORIAL_FEMALE_BODY));

		// After approval and 0.5 seconds, buying again sets the flag in the saved settings within
		// two frames.
		BillingClient.testApprovePurchase("tutorial_fbod");
		host.seconds(0.5f);
		host.tap(host.label("Female figure"));
		host.tap(textButton(host, "BUY"));
		host.frames(2);
		assertTrue(GameHost.saved().flags[Settings.FLAG_TUTORIAL_FEMALE_BODY]);
		host.back();
		host.back();
		openShopRow(host, "Female figure");
		// The download badge is gone, leaving two children, and host.label is called only to
		// require the page counter.
		assertEquals(2, host.label("Female figure").getParent().getChildren().size);
		host.label("1/2");
	}

	@Test
	public void theStorePriceShowsOnTheBuyButton() {
		// The first lambda offers the product before launch, so the buy button carries the store's
		// price text; finding it is the assertion.
		GameHost host = GameHost.start(() -> BillingClient.testOfferProduct("tutorial_fbod", "1,99 €"),
				settings -> settings.flags[Settings.FLAG_FIRST_TIME] = false);
		openShopRow(host, "Female figure");
		textButton(host, "1,99 €");
	}

	@Test
	public void theGameSchedulesTheReminderTooAndABootReplacesIt() {
		GdxGameTest.returning(settings -> { });
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(AlarmManager.class));
		// Launching the game schedules one alarm, and the boot broadcast replaces it rather than
		// adding a second.
		assertEquals(1, alarms.getScheduledAlarms().size());
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	private static void assertQuest(String date, int week, int day) {
		Quest quest = Quest.getQuest(Utils.stringToDate(date));
		// The date is the failure message; comparing week and day as one string shows both on
		// failure.
		assertEquals(date, week + "/" + day, quest.getWeek() + "/" + quest.getDay());
	}

	@Test
	public void aDaysQuestComesFromItsWeekSinceTheStartWeeksMondayAndItsWeekday() {
		// The start date is a Sunday, so week 0 begins on its Monday six days earlier; Rome
		// switches to summer time that Sunday, which checks that the 23-hour day does not shift
		// the count.
		GdxGameTest.returning(settings -> settings.startDate = "2024-03-31");
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome")); // summer time from 31 March
		try {
			assertQuest("2024-03-25", 0, Calendar.MONDAY);
			assertQuest("2024-03-31", 0, Calendar.SUNDAY);
			assertQuest("2024-04-01", 1, Calendar.MONDAY);
			// Twenty-seven days after that Monday falls in week 3 (27 / 7 = 3), and thirty days
			// after it gives week 4, which comes back as 0.
			assertQuest("2024-04-21", 3, Calendar.SUNDAY);
			assertQuest("2024-04-24", 0, Calendar.WEDNESDAY);
			// A day before the start week's Monday gets the untitled quest.
			assertEquals("Untitled", Quest.getQuest(Utils.stringToDate("2024-03-24")).getTitle());
		} finally {
			// Restoring the default zone keeps the Rome setting from leaking into other tests.
			TimeZone.setDefault(zone);
		}
	}
}
