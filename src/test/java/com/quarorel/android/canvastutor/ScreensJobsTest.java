/*
 * Runs the jobs of each screen and widget through a GameHost that taps, presses, goes back and
 * advances frame time. The static helpers look up actors by type, atlas region, label text or skin
 * style, and read back the disk save, the cloud snapshot and the activities the game started.
 * QuestRulesTest imports them. Most tests seed the save with returning and then follow the path a
 * player takes.
 */
package com.quarorel.android.canvastutor;

import static com.quarorel.android.canvastutor.GdxGameTest.daysAgo;
import static com.quarorel.android.canvastutor.GdxGameTest.returning;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.models.Quest;
import com.quarorel.android.canvastutor.scene2d.widgets.*;
import com.quarorel.android.canvastutor.screens.*;
import com.quarorel.android.canvastutor.stubs.PictureServerNet;
import com.quarorel.android.canvastutor.utils.FileUtils;
import com.quarorel.games.lib.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/** The jobs the screens and widgets offer, each run from the start as a player reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {

	/**
	 * Today's date in the Utils format, which is the key of completed quests and of the calendar
	 * day labels; it is taken once when the class loads.
	 */
	static final String TODAY = Utils.getTodayDate();

	static <T> List<T> all(GameHost h, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Keeps the order in which h.actors() reports the actors, so that index-based picks such
		// as the TutorialItem list depend on it.
		for (Actor a : h.actors()) if (type.isInstance(a)) found.add(type.cast(a));
		return found;
	}

	static <T> T find(GameHost h, Class<T> type) {
		// Throws IndexOutOfBoundsException when no actor of that type is on stage.
		return all(h, type).get(0);
	}

	static Object region(Image i) {
		// Works only for images drawn with a TextureRegionDrawable, and callers compare the result
		// by identity.
		return ((TextureRegionDrawable) i.getDrawable()).getRegion();
	}

	/** The first image showing that atlas region, or null. */
	static Image image(GameHost h, String region) {
		// Compares by identity, which holds because TextureAtlas.findRegion returns the atlas's
		// own region object for a name.
		for (Image i : all(h, Image.class)) if (region(i) == Assets.atlas.findRegion(region)) return i;
		return null;
	}

	static String style(Label l) {
		// The name under which the label's style is registered in the skin, such as the calendar
		// cell styles.
		return Assets.skin().find(l.getStyle());
	}

	static String b(String key) {
		return Assets.bundle().get(key);
	}

	static boolean shows(GameHost h, String... texts) {
		// True only when every given text is shown at the same time.
		return h.texts().containsAll(Arrays.asList(texts));
	}

	static void tap(GameHost h, String text) {
		h.tap(h.label(text));
	}

	static Button last(GameHost h, String style) {
		// The last button of that style, which is used when a dialog adds a button with the same
		// style as one on the screen behind it.
		List<Button> buttons = h.buttons(style);
		return buttons.get(buttons.size() - 1);
	}

	/** The latest activity the game started; forgets the others. */
	static Intent started(GameHost h) {
		// getNextStartedActivity pops from a queue, so the loop empties it and the next call sees
		// only activities started after this one.
		Intent latest = shadowOf(h.activity).getNextStartedActivity();
		while (shadowOf(h.activity).getNextStartedActivity() != null) ;
		return latest;
	}

	/** The save as read back from the disk. */
	static Settings saved() {
		return GameHost.saved();
	}

	static String cloud() throws Exception {
		SnapshotsClient client = Games.getSnapshotsClient(null, null);
		// Opens the named snapshot without creating it, discards it so nothing is written, and
		// returns its contents; QuestRulesTest expects a RuntimeException when no save was made.
		Snapshot snapshot = client.open("Snapshot-CanvasTutor", false, 3).getResult().getData();
		client.discardAndClose(snapshot);
		return new String(snapshot.getSnapshotContents().readFully());
	}

	/** The texture of the image the open dialog of that type downloaded (the atlas's are left out). */
	static Texture downloaded(GameHost h, Class<? extends Dialog> dialog) {
		for (Image i : all(h, Image.class)) {
			Texture t = ((TextureRegion) region(i)).getTexture();
			// Picks the first image inside the dialog whose texture is not one of the atlas's,
			// which must be the downloaded image.
			if (i.isDescendantOf(find(h, dialog)) && !Assets.atlas.getTextures().contains(t)) return t;
		}
		throw new AssertionError("no downloaded image");
	}

	static boolean pixmapFreed(Texture t) {
		// Tells whether the pixmap behind the texture was disposed after it was uploaded.
		return ((PixmapTextureData) t.getTextureData()).consumePixmap().isDisposed();
	}

	/** Gives the quest of a day another type: the data's weekdays are fixed, the test's day isn't. */
	@SuppressWarnings("unchecked")
	static void type(Date date, int type) throws Exception {
		// Reaches the private properties map of I18NBundle through reflection and overrides the
		// type key of that date's week and day, which lasts for the loaded bundle.
		Field f = I18NBundle.class.getDeclaredField("properties");
		f.setAccessible(true);
		Quest q = Quest.getQuest(date);
		((ObjectMap<String, String>) f.get(Assets.bundle())).put("quest." + q.getWeek() + "." + q.getDay() + ".type", "" + type);
	}

	/** Today's quest is of week 0, or of week 1 on Wednesdays (week 0's is a palette). */
	static void imageQuestToday(Settings s) {
		// Starting seven days ago makes today fall in week 1, and starting today keeps it in week
		// 0.
		s.startDate = daysAgo(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY ? 7 : 0);
	}

	static CompletedQuest done(Settings s, String date) {
		// The entry carries only its date, so no bonus is applied; callers set a palette or a
		// tutorial on the returned entry.
		CompletedQuest q = new CompletedQuest();
		q.setDate(date);
		s.completedQuests.add(q);
		return q;
	}

	/** Sets a screen from within a frame, as the game's own code does. */
	static void open(GameHost h, Function<GdxGame, Screen> screen) {
		GdxGame game = (GdxGame) h.activity.getApplicationListener();
		// The runnable runs during a later frame, and the three frames let setScreen and the first
		// render of the new screen happen.
		Gdx.app.postRunnable(() -> game.setScreen(screen.apply(game)));
		h.frames(3);
	}

	static Image questButton(GameHost h) {
		// The quest button is the first child of the Menu.
		return (Image) find(h, Menu.class).getChildren().first();
	}

	static void hold(GameHost h) {
		// 2.1 s is long enough for a full hold, while the 1.5 s press in QuestRulesTest falls
		// short.
		h.press(h.button("confirm"), 2.1f);
	}

	static void close(GameHost h) {
		h.back();
		// Back closes the open dialog, and the half second lets its closing finish before the next
		// tap.
		h.seconds(0.5f);
	}

	static Label day(GameHost h, String date) {
		for (Label l : all(h, Label.class)) {
			// Calendar day labels carry their Date as user object, while other labels carry none.
			if (l.getUserObject() != null && Utils.dateToString((Date) l.getUserObject()).equals(date)) return l;
		}
		return null;
	}

	/** Opens a day's quest from the calendar. */
	static void openDay(GameHost h, String date) {
		if (!(h.screen() instanceof CalendarScreen)) {
			h.tap(h.button("profile"));
			h.tap(h.button("calendar"));
		}
		// Goes back at most one month, so it only finds days of this month or the one before.
		if (day(h, date) == null) h.tap(h.button("calendar-prev"));
		h.tap(day(h, date));
	}

	static boolean showsPalette(GameHost h, int palette) {
		// The palette text is a comma-separated list that the dialog shows in upper case, one
		// label per entry.
		return shows(h, b("palette." + palette).toUpperCase().split(","));
	}

	static String month(Date d) {
		// The calendar heading is in US English and in upper case.
		return new SimpleDateFormat("MMMM yyyy", Locale.US).format(d).toUpperCase();
	}

	/** Turns a page of a tutorial with a button. */
	static void page(GameHost h, Button button, String header) {
		h.tap(button);
		// Waits 0.3 s for the page turn before checking the page counter.
		h.seconds(0.3f);
		assertTrue(header, shows(h, header));
	}

	@Test
	public void mainScreenShowsTheGirlOfTheLevelTalksAndBackClosesTheQuestThenLeaves() {
		// Anatomy and colour at 30 each give a sum of 60, which is level 3 and frame girl/03.
		GameHost h = returning(s -> s.progressAnt = s.progressCol = 30);
		ImageWithParticleEffect girl = find(h, ImageWithParticleEffect.class);
		assertSame(Assets.atlas.findRegion("girl/03"), region(girl.getImage()));
		Label balloon = null;
		for (Label l : all(h, Label.class)) if (style(l).equals("balloon")) balloon = l;
		h.tap(girl);
		assertEquals(b("quote.0"), balloon.getText().toString());
		assertTrue(balloon.getColor().a > 0);
		// After 6 s the balloon has faded out, and 4.2 s later, 10.2 s after the tap, another
		// quote shows by itself.
		h.seconds(6);
		assertEquals(0, balloon.getColor().a, 0);
		h.seconds(4.2f);
		assertTrue("another shows by itself 10 s on", balloon.getColor().a > 0);
		assertNotEquals(b("quote.0"), balloon.getText().toString());

		Image quest = questButton(h);
		assertSame(Assets.atlas.findRegion("menu-quest"), region(quest));
		assertEquals("it pulses", 1, quest.getActions().size);
		h.tap(quest);
		QuestDialog dialog = find(h, QuestDialog.class);
		// The first back closes the dialog and leaves the activity running; only the second back
		// finishes it.
		close(h);
		assertNull(dialog.getStage());
		assertFalse(h.activity.isFinishing());
		h.back();
		assertTrue(h.activity.isFinishing());
	}

	@Test
	public void todaysImageQuestIsCompletedByAHoldAndCancelledByTheLink() throws Exception {
		GameHost h = returning(s -> {
			imageQuestToday(s);
			// Four stats at 99 make any quest bonus stop at 100, and character at 10 makes its
			// bonus visible exactly.
			s.progressAnt = s.progressPro = s.progressInk = s.progressCol = 99;
			s.progressCha = 10;
		});
		h.signIn("player-1", "Ann");
		Quest q = Quest.getQuest(new Date());
		h.tap(questButton(h));
		assertTrue(shows(h, TODAY, q.getTitle(), q.getDescription()));
		// The quest image is requested from the net stub by the quest's image filename.
		assertTrue(h.net.requests.contains("GET /quests/" + q.getImageFilename()));
		assertNull("the CDN image replaced the placeholder", image(h, "placeholder"));
		Texture shown = downloaded(h, QuestDialog.class);
		// The pixmap is freed once the texture exists, and the texture itself is released when the
		// dialog goes.
		assertTrue(pixmapFreed(shown));

		hold(h);
		Settings s = saved();
		assertNotNull(Settings.getCompletedQuest(TODAY));
		assertEquals(1, s.todayCompletedQuests);
		assertEquals(q.getBonus_ant() > 0 ? 100 : 99, s.progressAnt);
		assertEquals(q.getBonus_ink() > 0 ? 100 : 99, s.progressInk);
		assertEquals(10 + q.getBonus_cha(), s.progressCha);
		assertSame(Assets.atlas.findRegion("menu-quest-disabled"), region(questButton(h)));
		assertEquals(0, questButton(h).getActions().size);
		// The completion reached the cloud snapshot, since autosave is left at its default here.
		assertTrue(cloud().contains(TODAY));
		assertTrue(AchievementsClient.unlocked().contains("CgkI1sTiruocEAIQAA"));

		// The first child of QuestSuccess dismisses it, and a texture handle of 0 shows the
		// downloaded texture was disposed.
		h.tap(find(h, QuestSuccess.class).getChildren().first());
		h.seconds(0.5f);
		assertEquals("released with the dialog", 0, shown.getTextureObjectHandle());
		h.tap(questButton(h));
		// A done quest offers a photo, and the camera gets the day as "date:" data.
		h.tap(last(h, "photo"));
		Intent camera = started(h);
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals("date:" + TODAY, camera.getStringExtra("DATA_0"));
		h.seconds(0.5f);
		h.tap(questButton(h));
		tap(h, b("quest.cancel"));
		// Cancelling removes the entry, takes the character bonus back to 10, and restores the
		// pulsing button.
		assertEquals(0, saved().completedQuests.size);
		assertEquals(10, Settings.getInstance().progressCha);
		assertSame(Assets.atlas.findRegion("menu-quest"), region(questButton(h)));
		assertEquals(1, questButton(h).getActions().size);
	}

	@Test
	public void todaysRouletteSpinsUntilTheSlotStopsItOnTodaysDraws() throws Exception {
		GameHost h = returning(s -> { s.todayRoulette0 = 2; s.todayRoulette1 = 3; s.todayRoulette2 = 4; });
		// Makes today a roulette quest whatever its weekday, so the stored draws 2, 3 and 4 are
		// used.
		type(new Date(), Quest.TYPE_CHARA_ROULETTE);
		h.tap(questButton(h));
		// No confirm button is shown until the wheel is stopped.
		assertTrue(h.buttons("confirm").isEmpty());
		h.seconds(1);
		h.tap(h.button("slot"));
		// The 4 s wait lets the wheel slow down and land on the stored draws, and the stop is
		// saved.
		h.seconds(4);
		assertTrue(shows(h, b("roulette.0.2"), b("roulette.1.3"), b("roulette.2.4")));
		assertTrue(saved().todayRouletteStopped);
		h.tap(h.button("close"));
		h.seconds(0.5f);
		h.tap(questButton(h));
		hold(h);
		CompletedQuest q = Settings.getCompletedQuest(TODAY);
		assertEquals(Arrays.asList(2, 3, 4), Arrays.asList(q.getRoulette0(), q.getRoulette1(), q.getRoulette2()));
	}

	@Test
	public void aPaletteQuestShowsTheDaysPaletteAndPastDaysWhatWasStored() throws Exception {
		String yesterday = daysAgo(1), before = daysAgo(2);
		GameHost h = returning(s -> {
			// Starting seven days ago puts today in week 1, and yesterday's entry already holds
			// palette 5.
			s.startDate = daysAgo(7);
			s.todayPalette = 3;
			done(s, yesterday).setPalette(5);
		});
		// Where the camera puts it.
		Files.write(FileUtils.getStorageMediaFile("IMG-" + yesterday + ".jpg").toPath(), new byte[] {1});
		type(new Date(), Quest.TYPE_PALETTE);
		// Gives today and yesterday palette quests and the day before a roulette quest, whatever
		// their weekdays.
		type(Utils.stringToDate(yesterday), Quest.TYPE_PALETTE);
		type(Utils.stringToDate(before), Quest.TYPE_CHARA_ROULETTE);
		h.tap(questButton(h));
		// Today's palette is read from the settings, 3, and yesterday's is read from its stored
		// entry, 5.
		assertTrue(showsPalette(h, 3));
		close(h);

		openDay(h, yesterday);
		assertTrue(showsPalette(h, 5));
		assertTrue(shows(h, b("quest.done")));
		// Yesterday shows as done and has no cancel link.
		assertFalse(shows(h, b("quest.cancel")));
		// The gallery button opens the history viewer for that day.
		h.tap(last(h, "gallery"));
		Intent viewer = started(h);
		assertEquals(HistoryViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("date:" + yesterday, viewer.getStringExtra("DATA_0"));
		close(h);

		openDay(h, before);
		// A past roulette day with no stored draws shows the no-draw text and no confirm button.
		assertTrue(shows(h, b("roulette.nd")));
		assertTrue(h.buttons("confirm").isEmpty());
	}

	@Test
	public void anImageThatCannotBeHadAndAFourthQuestADayOnlyShowToasts() {
		GameHost h = returning(s -> {
			imageQuestToday(s);
			// Three quests are done today, so a fourth is refused with a toast.
			s.todayCompletedQuests = 3;
		});
		// Every request of this net stub fails, so the placeholder stays and the error toast shows
		// the exception text.
		Gdx.net = new PictureServerNet() {
			@Override
			public void sendHttpRequest(HttpRequest request, HttpResponseListener listener) {
				listener.failed(new Exception("offline"));
			}
		};
		h.tap(questButton(h));
		assertEquals("Error getting image: offline", ShadowToast.getTextOfLatestToast());
		assertNotNull(image(h, "placeholder"));
		ShadowToast.reset();
		// A 4.1 s press is nearly two holds long but completes only once, so exactly one toast
		// shows.
		h.press(h.button("confirm"), 4.1f);
		assertEquals("a longer hold completes once", 1, ShadowToast.shownToastCount());
		assertEquals(b("quest.error"), ShadowToast.getTextOfLatestToast());
		assertNull(Settings.getCompletedQuest(TODAY));
		assertFalse(h.buttons("confirm").isEmpty());
	}

	@Test
	public void theCalendarShowsTheDaysFromTheStartToTodayAndRedrawsWhenADayIsDoneOrUndone() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		// The third and fourth of last month; the start date is set to the second of that month.
		c.set(Calendar.DAY_OF_MONTH, 3);
		String third = Utils.dateToString(c.getTime()), previous = month(c.getTime());
		c.set(Calendar.DAY_OF_MONTH, 4);
		String fourth = Utils.dateToString(c.getTime());
		GameHost h = returning(s -> {
			// The first eight characters of the date are the year and the month, so the start
			// becomes day 02 of that month.
			s.startDate = third.substring(0, 8) + "02";
			done(s, fourth);
		});
		h.tap(h.button("profile"));
		h.tap(h.button("calendar"));
		assertTrue(shows(h, month(new Date())));
		assertEquals("cal-today-todo", style(day(h, TODAY)));
		int days = 0;
		for (Label l : all(h, Label.class)) if (l.getUserObject() != null) days++;
		// Only days up to today carry a date, so their count equals today's day of the month.
		assertEquals("the days up to today", Calendar.getInstance().get(Calendar.DAY_OF_MONTH), days);
		// Next does not go past the current month, and two prevs stop at the start month.
		h.tap(h.button("calendar-next"));
		assertTrue(shows(h, month(new Date())));
		h.tap(h.button("calendar-prev"));
		h.tap(h.button("calendar-prev"));
		assertTrue("stops at the start month", shows(h, previous));
		assertEquals("cal-todo", style(day(h, third)));
		assertEquals("cal-done", style(day(h, fourth)));
		List<String> styles = new ArrayList<>();
		for (Label l : all(h, Label.class)) styles.add(l.getText() + " " + style(l));
		// Day 1 comes before the start and is disabled, while cells outside the month are hidden.
		assertTrue("before the start", styles.contains("1 cal-disabled"));
		assertTrue(styles.toString(), styles.toString().contains("cal-hidden"));

		// A past day can be completed and cancelled from the calendar, and the cell style follows
		// each change.
		h.tap(day(h, third));
		assertTrue(shows(h, third));
		hold(h);
		assertEquals("cal-done", style(day(h, third)));
		h.tap(find(h, QuestSuccess.class).getChildren().first());
		h.tap(day(h, third));
		tap(h, b("quest.cancel"));
		assertEquals("cal-todo", style(day(h, third)));
		h.tap(day(h, third));
		// The first back closes the dialog, and after it fades a second back returns to the
		// profile.
		h.back();
		assertTrue(find(h, QuestDialog.class).isClosed());
		h.seconds(0.5f);
		h.back();
		assertTrue(h.screen() instanceof ProfileScreen);
	}

	@Test
	public void profileOpensCalendarProgressShopAndAchievementsAndProgressShowsTheStats() {
		GameHost h = returning(s -> {
			// The new-tutorials flag puts a badge on the profile until the shop has been opened.
			s.flags[Settings.FLAG_NEW_TUTORIALS] = true;
			s.progressAnt = 10; s.progressPro = 20; s.progressInk = 30; s.progressCol = 40; s.progressCha = 50;
		});
		h.signIn("player-1", "Ann");
		h.tap(h.button("profile"));
		assertNotNull(image(h, "badge-new"));
		h.tap(h.button("progress"));
		assertEquals(5, all(h, ProgressBar.class).size());
		// Each progress bar is labelled with the stat type name followed by its value, from 10 to
		// 50.
		for (int i = 0; i < 5; i++) assertTrue(shows(h, b("quest.type." + i) + " " + 10 * (i + 1)));
		h.back();
		h.tap(h.button("calendar"));
		assertTrue(h.screen() instanceof CalendarScreen);
		h.back();
		h.tap(h.button("extra"));
		assertTrue(h.screen() instanceof TutorialShopScreen);
		h.back();
		assertNull("the shop was seen", image(h, "badge-new"));
		h.tap(h.button("achievements"));
		// Achievements are shown by starting the Play Games achievements intent.
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", started(h).getAction());
		h.back();
		assertTrue(h.screen() instanceof MainScreen);
	}

	@Test
	public void settingsToggleAndSaveTheirFlagsAndOpenTheirPages() throws Exception {
		GameHost h = returning(s -> { });
		h.tap(h.button("settings"));
		List<Button> toggles = h.buttons("toggle");
		// The toggles are sound, music and vibration in that order, and each change is saved at
		// once.
		h.tap(toggles.get(0));
		assertFalse(saved().flags[Settings.FLAG_SOUND]);
		// Turning sound off leaves the music loop playing, and only the music toggle stops and
		// restarts it.
		assertTrue(Assets.gameLoop.isPlaying());
		h.tap(toggles.get(1));
		assertFalse(saved().flags[Settings.FLAG_MUSIC]);
		assertFalse(Assets.gameLoop.isPlaying());
		h.tap(toggles.get(1));
		assertTrue(Assets.gameLoop.isPlaying());
		h.tap(toggles.get(2));
		assertFalse(saved().flags[Settings.FLAG_VIBRATION]);
		assertTrue(shows(h, "OFF"));

		tap(h, b("settings.sync"));
		assertEquals(SyncSettingsActivity.class.getName(), started(h).getComponent().getClassName());
		h.tap(image(h, "crowdfunding/banner_motoko"));
		assertEquals("https://www.facebook.com/exampleartistpage", started(h).getDataString());
		// Login is offered only while signed out, so the label is gone after signing in.
		tap(h, "LOGIN");
		h.signIn("player-1", "Ann");
		tap(h, b("settings.tutorial"));
		assertTrue(h.screen() instanceof FirstTimeScreen);
		h.back();
		assertTrue(h.screen() instanceof MainScreen);
		h.tap(h.button("settings"));
		assertFalse("signed in", shows(h, "LOGIN"));
		h.tap(image(h, "crowdfunding/banner_canvas"));
		assertTrue(h.screen() instanceof BuyOnlineScreen);
	}

	@Test
	public void popupsStampTheirDatesAndTheirButtonsDoWhatTheySay() throws Exception {
		// Both popup dates are a week old, so the rating screen opens at startup.
		GameHost h = returning(s -> s.lastRatingPopupDate = s.lastPopupDate = daysAgo(7));
		assertTrue(h.screen() instanceof RatingScreen);
		tap(h, b("rating.yes"));
		assertTrue(saved().flags[Settings.FLAG_LEFT_RATING]);
		// Yes sets the left-rating flag and opens the store page.
		assertEquals("market://details?id=com.quarorel.android.canvastutor", started(h).getDataString());
		assertTrue(h.screen() instanceof MainScreen);
		open(h, RatingScreen::new);
		tap(h, b("rating.later"));
		assertTrue(h.screen() instanceof MainScreen);

		open(h, StartupScreen::new);
		assertEquals(TODAY, saved().lastPopupDate);
		h.tap(image(h, "facebook"));
		assertEquals("https://www.facebook.com/exampleartistpage", started(h).getDataString());
		tap(h, b("general.ok"));
		assertTrue(h.screen() instanceof MainScreen);

		// The flag is cleared again so that the crowdfunding screen can be tested, where later
		// leaves it unset while no and yes set it.
		Settings.setFalse(Settings.FLAG_LEFT_RATING);
		open(h, CrowdfundingScreen::new);
		tap(h, b("rating.later"));
		assertTrue(h.screen() instanceof MainScreen);
		assertFalse(Settings.get(Settings.FLAG_LEFT_RATING));
		open(h, CrowdfundingScreen::new);
		tap(h, b("rating.no"));
		assertTrue(saved().flags[Settings.FLAG_LEFT_RATING]);
		assertTrue(h.screen() instanceof MainScreen);
		Settings.setFalse(Settings.FLAG_LEFT_RATING);
		open(h, CrowdfundingScreen::new);
		tap(h, b("crowdfunding.yes"));
		assertTrue(saved().flags[Settings.FLAG_LEFT_RATING]);
		assertEquals("https://campaign.example/at/project/x", started(h).getDataString());

		// The popup date is moved three days back, so the BuyOnline screen must stamp today's date
		// again.
		Settings.getInstance().lastPopupDate = daysAgo(3);
		open(h, BuyOnlineScreen::new);
		assertEquals(TODAY, saved().lastPopupDate);
		tap(h, b("crowdfunding.yes"));
		assertEquals("http://www.shop.example/prodotto/canvas", started(h).getDataString());
		assertTrue(h.screen() instanceof MainScreen);
		open(h, BuyOnlineScreen::new);
		tap(h, b("rating.no"));
		// No on the BuyOnline screen sets the opened-shop flag and returns to the main screen.
		assertTrue(saved().flags[Settings.FLAG_OPENED_SHOP]);
		assertTrue(h.screen() instanceof MainScreen);
	}

	@Test
	public void anOwnedTutorialPagesThroughItsBlocksAndIsCompletedByAHold() throws Exception {
		GameHost h = returning(s -> { });
		h.signIn("player-1", "Ann");
		h.tap(h.button("profile"));
		h.tap(h.button("extra"));
		List<TutorialItem> items = all(h, TutorialItem.class);
		// Nine tutorials are listed, and seven of them carry the download badge.
		assertEquals(9, items.size());
		int badges = 0;
		for (Image i : all(h, Image.class)) if (region(i) == Assets.atlas.findRegion("badge-download")) badges++;
		assertEquals(7, badges);
		h.tap(items.get(0));
		assertTrue(shows(h, "1/3", b("tutorial.FACE.title"), "The eyes sit halfway down the head."));
		assertTrue(h.net.requests.contains("GET /quests/tutorial-1-1.png"));
		Texture first = downloaded(h, TutorialDialog.class);
		assertTrue(pixmapFreed(first));
		page(h, last(h, "calendar-next"), "2/3");
		assertEquals("released with its page", 0, first.getTextureObjectHandle());
		// Taps every image in the dialog that has a listener, and the page image opens the image
		// viewer.
		for (Image i : all(h, Image.class)) if (i.getListeners().size > 0 && i.isDescendantOf(find(h, TutorialDialog.class))) h.tap(i);
		Intent viewer = started(h);
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		String path = viewer.getStringExtra("DATA_0");
		// The path is relative to external storage, and the file must exist there for the viewer.
		assertEquals("CanvasTutor/tutorial-1-2.png", path);
		assertTrue("the viewer finds it", new File(Environment.getExternalStorageDirectory(), path).isFile());
		page(h, h.button("calendar-prev"), "1/3");
		page(h, h.button("calendar-next"), "2/3");
		page(h, h.button("calendar-next"), "3/3");
		tap(h, "Reference site");
		assertEquals("https://example.com/reference", started(h).getDataString());
		hold(h);
		assertEquals("FACE", saved().completedQuests.get(0).getTutorial());
		// Completing FACE adds 4 anatomy to the starting 0, saves the entry and syncs it to the
		// cloud.
		assertEquals(4, Settings.getInstance().progressAnt);
		assertNotNull(find(h, QuestSuccess.class));
		assertTrue(cloud().contains("FACE"));
		assertTrue(AchievementsClient.unlocked().contains("CgkI1sTiruocEAIQAA"));
	}

	@Test
	public void aTutorialNotOwnedOffersItsPurchaseAndACompletedOneItsPhotoAndCancel() throws Exception {
		GameHost h = returning(s -> {
			s.tutorialPrice = "1,99 EUR";
			s.progressCha = 10;
			// FNCR is marked done today without its bonus ever being added.
			done(s, TODAY).setTutorial("FNCR");
		});
		// The billing stub approves the purchase of tutorial_fbod as soon as it is asked for.
		BillingClient.testApprovePurchase("tutorial_fbod");
		h.tap(h.button("profile"));
		h.tap(h.button("extra"));
		h.tap(all(h, TutorialItem.class).get(1));
		// A tutorial that is not owned shows only its first page text, with no page counter.
		assertTrue(shows(h, b("tutorial.FBOD.page.0")));
		assertFalse(shows(h, "1/2"));
		tap(h, "1,99 EUR");
		// Tapping the price buys the tutorial, closes the dialog and sets its flag.
		assertTrue(find(h, TutorialDialog.class).isClosed());
		assertTrue("tutorial_fbod was bought", Settings.get(Settings.FLAG_TUTORIAL_FEMALE_BODY));

		h.seconds(0.5f);
		h.tap(all(h, TutorialItem.class).get(6));
		page(h, h.button("calendar-next"), "2/2");
		assertTrue(shows(h, b("quest.done")));
		h.tap(h.button("photo"));
		Intent camera = started(h);
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		// A done tutorial's photo gets its code as "code:" data.
		assertEquals("code:FNCR", camera.getStringExtra("DATA_0"));
		h.seconds(0.5f);
		h.tap(all(h, TutorialItem.class).get(6));
		page(h, h.button("calendar-next"), "2/2");
		tap(h, b("quest.cancel"));
		assertNull(Settings.getCompletedTutorial("FNCR"));
		// Cancelling takes FNCR's character bonus off the 10 points, leaving 6.
		assertEquals(6, saved().progressCha);
	}
}
