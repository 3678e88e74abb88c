package com.quarorel.android.canvastutor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.google.android.gms.games.Games;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.models.Quest;
import com.quarorel.android.canvastutor.scene2d.widgets.Menu;
import com.quarorel.android.canvastutor.scene2d.widgets.TutorialItem;
import com.quarorel.android.canvastutor.stubs.FrameCamera;
import com.quarorel.android.canvastutor.utils.FileUtils;
import com.quarorel.games.lib.scene2d.utils.ScrollClickListener;
import com.quarorel.games.lib.utils.Utils;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The pictures: camera, gallery, viewers and cloud sync, reached as a player reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PicturesJobsTest.DrawingCanvas.class)
public class PicturesJobsTest {

	/**
	 * Today's date string, taken once when the class loads and used for the name of today's
	 * picture.
	 */
	static final String TODAY = Utils.getTodayDate();
	GameHost host;

	/** A returning player (the last four weeks hold real quests), signed in as p1 or not. */
	GameHost play(boolean signedIn, Consumer<Settings> edit) {
		host = GdxGameTest.returning(s -> {
			s.startDate = GdxGameTest.daysAgo(28);
			edit.accept(s);
		});
		if (signedIn) host.signIn("p1", "Ann");
		return host;
	}

	static CompletedQuest quest(String date, boolean synced) {
		CompletedQuest cq = new CompletedQuest();
		cq.setDate(date);
		cq.setSynced(synced);
		cq.setPalette(0); // as a palette quest keeps the palette it was done with
		return cq;
	}

	/** Adds the completed quest with a camera frame saved as its picture. */
	static CompletedQuest done(Settings s, CompletedQuest cq) {
		s.completedQuests.add(cq);
		try {
			Files.write(file(cq).toPath(), FrameCamera.frame());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		return cq;
	}

	static File file(CompletedQuest cq) {
		return FileUtils.getStorageMediaFile(cq.getPictureFilename());
	}

	static Intent next(Activity from, Class<?> type) {
		Intent found = null;
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
			// Drains every started intent and keeps the last one whose component is the requested
			// class.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found = i;
		}
		assertNotNull("no " + type.getSimpleName() + " started", found);
		return found;
	}

	/** The activity of that class that the given one started last, created and resumed. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		// next consumes the started intents, so a second open for the same start fails its assert.
		return Robolectric.buildActivity(type, next(from, type)).setup().get();
	}

	/** Lets the main looper and real time (the app's own threads) run until the condition holds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 1500 rounds of an idle main looper plus 10 ms of real time, about 15 seconds,
		// before the check reports a timeout.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Renders frames until the condition holds (libGDX's actions run on real frame time). */
	void frames(BooleanSupplier done) {
		// Each frame also moves libGDX time by one FRAME, so 3000 frames give it 100 seconds of
		// game time.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) host.frame();
		assertTrue("timed out", done.getAsBoolean());
	}

	<T extends Actor> T actor(Class<T> type) {
		for (Actor a : host.actors()) if (type.isInstance(a)) return type.cast(a);
		throw new AssertionError("no " + type.getSimpleName());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Today's quest's photo button, from the menu's quest button: the intent it starts. */
	Intent photoButton() {
		host.tap(actor(Menu.class).getChildren().first());
		host.tap(host.button("photo"));
		// The accelerometer is added before the camera activity is built from the returned intent,
		// so its orientation listener finds a sensor to register on.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return next(host.activity, CameraActivity.class);
	}

	/** The camera screen, its surface made as the device makes it. */
	static CameraActivity camera(Intent intent) {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		CameraPreview preview = camera.findViewById(R.id.camera_preview);
		// The fake holder's callbacks are called by hand with the preview's holder, as the device
		// does when it creates the surface.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		return camera;
	}

	/** Holds the device so that the orientation listener reads these degrees (-1: lying flat). */
	static void tilt(int degrees) {
		double a = Math.toRadians(90 - degrees);
		// Example: 0° gives gravity of about (0, 9.8, 0) along the device's y axis, 90° gives
		// (-9.8, 0, 0), and lying flat puts all of the 9.8 on z.
		float[] g = degrees < 0 ? new float[] {0, 0, 9.8f} : new float[] {(float) (-9.8 * Math.cos(a)), (float) (9.8 * Math.sin(a)), 0};
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER), g).build());
	}

	static void click(Activity a, int id) {
		// The view must be visible, and performClick must report that a listener handled the
		// click.
		assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		assertTrue(a.findViewById(id).performClick());
	}

	static void shoot(CameraActivity camera) throws InterruptedException {
		click(camera, R.id.button_capture);
		click(camera, R.id.button_photo_ok);
		// Saving runs on the app's own threads, so the test waits until the camera is finishing.
		await(camera::isFinishing);
	}

	/**
	 * The device's canvas, keeping which bitmap the app drew where. Robolectric's default canvas
	 * keeps that only as text, and fails on the RGB_565 bitmap a shot is scaled into (it takes
	 * every bitmap's pixels for ints), so an upright shot could not be saved at all.
	 */
	@Implements(Canvas.class)
	public static class DrawingCanvas extends ShadowLegacyCanvas {
		/**
		 * The canvas that drew most recently. It is static because the app creates its canvases
		 * itself; saved() reads it and clears it.
		 */
		static DrawingCanvas last;
		final List<String> drawn = new ArrayList<>();

		@Implementation
		@Override
		protected void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			last = this;
			// Each entry is made()'s description of the bitmap followed by the whole-pixel
			// position it was drawn at.
			drawn.add(made(bitmap) + " at " + (int) left + "," + (int) top);
		}
	}

	/** How a bitmap was made, from Robolectric's records: its size and turn or cut, back to its source. */
	static String made(Bitmap b) {
		ShadowBitmap s = shadowOf(b);
		String made = b.getWidth() + "x" + b.getHeight();
		// A bitmap made through a matrix shows its post operations, such as [rotate 90.0]; only a
		// bitmap without one shows a cut position.
		if (s.getCreatedFromMatrix() != null) made += " " + shadowOf(s.getCreatedFromMatrix()).getPostOperations();
		else if (s.getCreatedFromX() >= 0) made += " cut at " + s.getCreatedFromX() + "," + s.getCreatedFromY();
		if (s.getCreatedFromBitmap() != null) return made + " < " + made(s.getCreatedFromBitmap());
		if (s.getCreatedFromResId() > 0) return made + " " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(s.getCreatedFromResId());
		// Example: the camera frame decoded from FrameCamera's bytes reads "1920x1080 shot", and
		// its centre cut reads "1080x1080 cut at 420,0 < 1920x1080 shot".
		return made + (Arrays.equals(s.getCreatedFromBytes(), FrameCamera.frame()) ? " shot" : "");
	}

	/** The saved picture's size, then what the app drew on the bitmap it compressed into it. */
	static String saved() {
		// The file is decoded only for its size; what it shows comes from the canvas record.
		Bitmap file = BitmapFactory.decodeFile(FileUtils.getStorageMediaFile(SHOT).getPath());
		DrawingCanvas canvas = DrawingCanvas.last;
		DrawingCanvas.last = null;
		// Clearing last means a later saved() fails unless something new was drawn. The canvas's
		// bitmap must also have been compressed as JPEG at quality 90.
		assertTrue(canvas.getDescription().endsWith(" compressed as JPEG with quality 90"));
		return file.getWidth() + "x" + file.getHeight() + ": " + String.join("; ", canvas.drawn);
	}

	/** The frame's centre square scaled to 1024x1024, and the watermark at the bottom right. */
	static final String SQUARE = "1024x1024 < 1080x1080 cut at 420,0 < 1920x1080 shot at 0,0";
	/**
	 * In SQUARE, the 1920x1080 frame's centre square of 1080 starts at x = (1920 - 1080) / 2 =
	 * 420, and the trailing "at 0,0" is where the scaled square was drawn. Here the 250x115
	 * watermark resource is doubled to 500x230 and drawn at 1024 - 500 = 524 and 1024 - 230 = 794,
	 * flush with the bottom-right corner.
	 */
	static final String MARK = "; 500x230 < 250x115 watermark at 524,794";

	static String hue(int c) {
		// Lists the channels above 128: white gives "rgb", pure red gives "r", and black gives no
		// letters.
		return (Color.red(c) > 128 ? "r" : "") + (Color.green(c) > 128 ? "g" : "") + (Color.blue(c) > 128 ? "b" : "");
	}

	static String look(Bitmap b) {
		// Samples a pixel 9 in from the top left and another 9 in from the bottom right, so two
		// bitmaps match only when their sizes and both corners' rough colours agree.
		return b.getWidth() + "x" + b.getHeight() + " " + hue(b.getPixel(9, 9)) + " " + hue(b.getPixel(b.getWidth() - 9, b.getHeight() - 9));
	}

	/**
	 * The file name of today's picture, built from the TODAY string.
	 */
	static final String SHOT = "IMG-" + TODAY + ".jpg";

	@Test
	public void theCameraSavesAShotAsAnUprightWatermarkedSquareAndUploadsIt() throws Exception {
		play(true, s -> {
			s.flags[Settings.FLAG_AUTOUPLOAD] = true;
			s.completedQuests.add(quest(TODAY, false));
		});
		CameraActivity camera = camera(photoButton());
		// 0° counts as upright, which lies in the [315, 45) band of the orientation test below.
		tilt(0);
		shoot(camera);
		// The frame's centre square turned a quarter clockwise.
		assertEquals("1024x1024: 1024x1024 [rotate 90.0] < " + SQUARE + MARK, saved());
		// With autoupload on and the player signed in, the saved shot is on the server under p1
		// and today's quest is marked synced.
		assertNotNull(host.net.item("p1", SHOT));
		assertTrue(Settings.getCompletedQuest(TODAY).isSynced());
	}

	/** The device's MediaStore decodes what the resolver opens (Robolectric's hands back a blank bitmap). */
	@Implements(MediaStore.Images.Media.class)
	public static class DeviceMediaStore {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws java.io.IOException {
			try (InputStream in = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	@Test
	@Config(shadows = DeviceMediaStore.class)
	public void aPickedPictureIsCroppedSquareAndSavedAndNotUploadedWhenSignedOut() throws Exception {
		play(false, s -> {
			s.flags[Settings.FLAG_AUTOUPLOAD] = true;
			s.completedQuests.add(quest(TODAY, false));
		});
		CameraActivity camera = camera(photoButton());
		// The picked file holds the camera frame's bytes, and DeviceMediaStore decodes them when
		// the app asks for the bitmap.
		File picked = new File(camera.getCacheDir(), "picked.jpg");
		Files.write(picked.toPath(), FrameCamera.frame());
		click(camera, R.id.button_upload);
		// The upload button opens a content picker for a result.
		Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picker's result hands back the URI of the picked file.
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The crop request's intent is kept so that the crop's result can be delivered against it
		// later.
		Intent cropping = shadowOf(camera).peekNextStartedActivityForResult().intent;
		CropImageActivity crop = open(camera, CropImageActivity.class);
		// Done does nothing until the crop frame is up, on the crop's own thread.
		await(() -> crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && crop.isFinishing());
		// The crop's own result code and data go back to the camera as the answer to its request.
		shadowOf(camera).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		click(camera, R.id.button_photo_ok);
		await(camera::isFinishing);
		// The square crop, scaled and not turned.
		assertEquals("1024x1024: 1024x1024 < 864x864 at 0,0" + MARK, saved());
		assertTrue(host.net.requests.toString(), host.net.users.isEmpty());
	}

	@Test
	public void theShotTurnsByTheLastKnownDeviceOrientation() throws Exception {
		play(false, s -> s.completedQuests.add(quest(TODAY, false)));
		Intent intent = photoButton();
		// Indexed by each case's expected turn; index 0 adds nothing to the description chain.
		String[] turned = {"", "1024x1024 [rotate 90.0] < ", "1024x1024 [rotate 180.0] < ", "1024x1024 [rotate 270.0] < "};
		// Device degrees [315, 45) turn 90, [45, 135) 180, [135, 225) 270, [225, 315) none; flat keeps the last.
		int[][] cases = {{44, 1}, {45, 2}, {135, 3}, {224, 3}, {225, 0}, {315, 1}, {-1, 3}};
		for (int[] c : cases) {
			CameraActivity camera = camera(intent);
			// For the flat case the device is held at 135° first, so the expected 270° turn shows
			// that lying flat kept the earlier reading.
			if (c[0] < 0) tilt(135);
			tilt(c[0]);
			shoot(camera);
			assertEquals(c[0] + "°", "1024x1024: " + turned[c[1]] + SQUARE + MARK, saved());
		}
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	HistoryActivity gallery() {
		host.tap(host.button("gallery"));
		return open(host.activity, HistoryActivity.class);
	}

	@Test
	public void theGalleryListsThePicturedQuestsNewestFirstAndOpensOneInTheViewer() throws Exception {
		// The middle quest gets no picture file, so the gallery lists only two rows.
		String old = GdxGameTest.daysAgo(3), last = GdxGameTest.daysAgo(1);
		play(false, s -> {
			done(s, quest(old, false));
			s.completedQuests.add(quest(GdxGameTest.daysAgo(2), false));
			done(s, quest(last, true));
		});
		ListView list = gallery().getListView();
		assertEquals(2, list.getCount());
		// Each row gives the quest date, the relative time text, and the cloud icon's visibility,
		// which shows only for the synced quest.
		String[][] rows = {{last, "Yesterday", "" + View.VISIBLE}, {old, "3 days ago", "" + View.GONE}};
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(Quest.getQuest(rows[i][0]).getTitle(), text(row, R.id.history_item_label_name));
			assertEquals(rows[i][1], text(row, R.id.history_item_label_time));
			assertEquals(rows[i][2], "" + row.findViewById(R.id.history_item_icon_cloud).getVisibility());
		}
		// Position 1 is the older quest, since the newest comes first.
		shadowOf(list).performItemClick(1);
		HistoryViewerActivity viewer = open((Activity) list.getContext(), HistoryViewerActivity.class);
		assertTrue(text(viewer.getWindow().getDecorView(), R.id.text_quest_title).endsWith(" - " + Quest.getQuest(old).getTitle()));
		// An extra naming a tutorial this player has not done makes the viewer finish while it is
		// being created.
		Intent tutorialNotDone = new Intent(viewer.getIntent()).putExtra("DATA_0", "code:FACE");
		assertTrue(Robolectric.buildActivity(HistoryViewerActivity.class, tutorialNotDone).create().get().isFinishing());
	}

	/** The viewer opened from that row of the gallery, its picture shown. */
	HistoryViewerActivity viewer(int row) throws InterruptedException {
		ListView list = gallery().getListView();
		shadowOf(list).performItemClick(row);
		HistoryViewerActivity viewer = open((Activity) list.getContext(), HistoryViewerActivity.class);
		ImageView photo = viewer.findViewById(R.id.photo);
		// The picture loads off the main thread, so the viewer is returned once its ImageView
		// holds a bitmap.
		await(() -> photo.getDrawable() instanceof BitmapDrawable);
		return viewer;
	}

	/** Whether the action bar shows that item, once the UI has drawn a frame. */
	static boolean shows(Activity a, int id) {
		// Idles 100 ms of main-looper time first, so the action bar reflects the latest change.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		return a.findViewById(id) != null && a.findViewById(id).isShown();
	}

	static void menu(Activity a, int id) {
		assertTrue(shows(a, id));
		assertTrue(a.findViewById(id).performClick());
		// Idling after the click runs what the click posted, such as a dialog or a toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void confirm() {
		// Presses the positive button of the newest dialog, then idles so the work its handler
		// posted runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theViewerShowsARouletteQuestsPictureAndDrawsThenSyncsSharesAndDeletesIt() throws Exception {
		play(true, s -> { });
		String date = null;
		// Searches back from yesterday for the latest day whose quest is a roulette quest, so the
		// subtitle has three roulette picks to show.
		for (int d = 1; date == null; d++) {
			if (Quest.getQuest(GdxGameTest.daysAgo(d)).getType() == Quest.TYPE_CHARA_ROULETTE) date = GdxGameTest.daysAgo(d);
		}
		CompletedQuest cq = done(Settings.getInstance(), quest(date, false));
		// The picks are set on the stored object before the viewer below is opened.
		cq.setRoulette0(1);
		cq.setRoulette1(2);
		cq.setRoulette2(3);
		HistoryViewerActivity viewer = viewer(0);
		View shown = viewer.getWindow().getDecorView();
		// The title joins the date in the device's date format and the quest title with " - ".
		assertEquals(DateFormat.getDateInstance().format(Utils.stringToDate(date)) + " - " + Quest.getQuest(date).getTitle(), text(shown, R.id.text_quest_title));
		assertEquals(Assets.bundle().get("roulette.0.1") + ", " + Assets.bundle().get("roulette.1.2") + ", " + Assets.bundle().get("roulette.2.3"), text(shown, R.id.text_quest_subtitle));
		// The share item is hidden before the upload; it appears after the sync below.
		assertFalse(shows(viewer, R.id.action_bar_button_share));

		menu(viewer, R.id.action_bar_button_sync);
		assertEquals(viewer.getString(R.string.toast_upload_picture_ok), toast());
		assertTrue(cq.isSynced());
		assertNotNull(host.net.item("p1", cq.getPictureFilename()));
		// After the upload, the sync item is hidden.
		assertFalse(shows(viewer, R.id.action_bar_button_sync));

		menu(viewer, R.id.action_bar_button_share);
		// The started intent wraps the ACTION_SEND intent in its EXTRA_INTENT extra.
		Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Bitmap sent = BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		Bitmap photo = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.photo)).getDrawable()).getBitmap();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared file matches the shown picture in size and in the rough colours near two
		// corners.
		assertEquals(look(photo), look(sent));

		// Deleting a synced picture removes it from the server and from the disk, then closes the
		// viewer.
		menu(viewer, R.id.action_bar_button_delete);
		confirm();
		assertNull(host.net.item("p1", cq.getPictureFilename()));
		assertFalse(file(cq).exists());
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void theImageViewerShowsATutorialPictureZoomableOnceLoaded() throws Exception {
		play(false, s -> { });
		host.tap(host.button("profile"));
		host.tap(host.button("extra"));
		host.tap(actor(TutorialItem.class));
		host.tap(host.button("calendar-next"));
		Image[] picture = new Image[1];
		// Renders frames until some actor carries a ScrollClickListener; the last such actor found
		// is taken as the picture to tap.
		frames(() -> {
			for (Actor a : host.actors()) {
				for (Object l : a.getListeners()) if (l instanceof ScrollClickListener) picture[0] = (Image) a;
			}
			return picture[0] != null;
		});
		host.tap(picture[0]);
		ImageViewerActivity viewer = open(host.activity, ImageViewerActivity.class);
		ImageView photo = viewer.findViewById(R.id.iv_photo);
		// The scale type turns to MATRIX once the viewer has set the picture up for zooming; the
		// wait covers loading on other threads.
		await(() -> photo.getScaleType() == ImageView.ScaleType.MATRIX);
		// Only the size is compared, which is the first seven characters of look().
		assertEquals("128x128", look(((BitmapDrawable) photo.getDrawable()).getBitmap()).substring(0, 7));
	}

	SyncSettingsActivity cloud() {
		host.tap(host.button("settings"));
		for (Actor a : host.actors()) {
			// This button is found by its bundle text rather than by a style.
			if (a instanceof TextButton && ((TextButton) a).getText().toString().equals(Assets.bundle().get("settings.sync"))) host.tap(a);
		}
		return open(host.activity, SyncSettingsActivity.class);
	}

	@Test
	public void cloudSyncSavesAndLoadsTheSettingsWithTheAutoFlagsItShows() throws Exception {
		// Seven coins mark the saved state that the load must bring back.
		play(true, s -> s.coins = 7);
		SyncSettingsActivity cloud = cloud();
		CheckBox autosave = cloud.findViewById(R.id.checkbox_autosave), autoupload = cloud.findViewById(R.id.checkbox_autoupload);
		assertTrue(autosave.isChecked());
		assertFalse(autoupload.isChecked());
		// Each checkbox click writes its flag into Settings at once, as the two asserts below
		// show.
		autosave.performClick();
		autoupload.performClick();
		assertFalse(Settings.get(Settings.FLAG_AUTOSAVE));
		assertTrue(Settings.get(Settings.FLAG_AUTOUPLOAD));
		click(cloud, R.id.button_save);
		assertEquals(Assets.bundle().get("message.cloud.saveok"), toast());
		// Local changes made after the save, which the load must undo.
		Settings.getInstance().coins = 0;
		Settings.setFalse(Settings.FLAG_AUTOUPLOAD);
		click(cloud, R.id.button_load);
		assertEquals(Assets.bundle().get("message.cloud.loadok"), toast());
		assertEquals(7, Settings.getInstance().coins);
		assertTrue(Settings.get(Settings.FLAG_AUTOUPLOAD));
		assertFalse(Settings.get(Settings.FLAG_AUTOSAVE));
		click(cloud, R.id.button_save); // the load closed the snapshot it read
		assertEquals(Assets.bundle().get("message.cloud.saveok"), toast());

		// Cleared so that showedToast below sees only the toasts from this last save.
		ShadowToast.reset();
		Games.getSnapshotsClient(null, null).open("Snapshot-CanvasTutor", true, 3); // held open elsewhere
		click(cloud, R.id.button_save);
		// The failed save shows the snapshot error's text as a toast instead of the success
		// message.
		assertEquals("26572: snapshot already open: Snapshot-CanvasTutor", toast());
		assertFalse(ShadowToast.showedToast(Assets.bundle().get("message.cloud.saveok")));
	}

	@Test
	public void cloudSyncDownloadsTheServersMissingPicturesThenUploadsTheUnsyncedOnes() throws Exception {
		String mine = GdxGameTest.daysAgo(2), theirs = "IMG-" + GdxGameTest.daysAgo(1) + ".jpg";
		CompletedQuest[] cq = new CompletedQuest[1];
		play(true, s -> {
			CompletedQuest unreadable = quest(GdxGameTest.daysAgo(3), false);
			s.completedQuests.add(unreadable);
			// The picture path is made a directory, so this quest's picture cannot be read; the
			// sync must still complete.
			file(unreadable).mkdirs();
			cq[0] = done(s, quest(mine, false));
		});
		byte[] picture = FrameCamera.frame();
		host.net.store("p1", 1, theirs, picture);
		SyncSettingsActivity cloud = cloud();
		click(cloud, R.id.button_sync);
		// Off wifi the sync asks for confirmation first, while on wifi it asks nothing.
		confirm();
		await(() -> cloud.getString(R.string.toast_sync_ok).equals(toast()));
		// The server's picture for yesterday, which the device lacked, is written byte for byte.
		assertArrayEquals(picture, Files.readAllBytes(FileUtils.getStorageMediaFile(theirs).toPath()));
		assertTrue(cq[0].isSynced());
		assertNotNull(host.net.item("p1", cq[0].getPictureFilename()));
	}

	static ConnectivityManager network() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void cloudSyncOnWifiAsksNothingSkipsOddNamesAndKnownPicturesAndUploadsATutorialAsItsOwnQuest() throws Exception {
		String kept = "IMG-" + GdxGameTest.daysAgo(1) + ".jpg";
		play(true, s -> {
			done(s, quest(GdxGameTest.daysAgo(1), true));
			CompletedQuest tutorial = quest(TODAY, false);
			tutorial.setTutorial("FACE");
			done(s, tutorial);
		});
		// The server lists a picture the device already has, plus names with folder parts, a
		// parent reference and an empty name. The request list below shows that none of them is
		// downloaded.
		for (String name : new String[] {kept, "../IMG-1.jpg", "x/IMG-2.jpg", "..", ""}) host.net.store("p1", 1, name, new byte[] {1});
		shadowOf(network()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		SyncSettingsActivity cloud = cloud();
		// Requests made during start-up and on the settings screen are dropped, so only the sync's
		// requests are compared.
		host.net.requests.clear();
		click(cloud, R.id.button_sync);
		await(() -> cloud.getString(R.string.toast_sync_ok).equals(toast()));
		// One listing and one upload, with no download for any listed name.
		assertEquals("[GET /services/pictures/own/p1, POST /services/pictures/]", host.net.requests.toString());
		// The local copy keeps the camera frame's length rather than the server's single byte.
		assertEquals(FrameCamera.frame().length, FileUtils.getStorageMediaFile(kept).length());
		// The tutorial picture is stored under a name built from its code and filed with the
		// tutorial's quest id.
		assertEquals(Quest.getTutorial("FACE").getId(), host.net.item("p1", "IMG-FACE.jpg").quest_id);
	}

	@Test
	public void theViewerCountsTheServers400AsSyncedAFailureAsNotAndKeepsASyncedPictureTheServerCouldNotDelete() throws Exception {
		CompletedQuest[] cq = new CompletedQuest[3];
		play(true, s -> {
			// Dates 3, 2 and 1 days ago, so gallery rows 0, 1 and 2 show cq[2], cq[1] and cq[0];
			// only cq[1] is marked synced.
			for (int i = 0; i < 3; i++) cq[i] = done(s, quest(GdxGameTest.daysAgo(3 - i), i == 1));
		});
		// The server already holds cq[2]'s picture, so the upload is refused, yet the viewer still
		// counts the picture as synced.
		host.net.store("p1", 1, cq[2].getPictureFilename(), new byte[] {1});
		HistoryViewerActivity viewer = viewer(0);
		menu(viewer, R.id.action_bar_button_sync);
		assertEquals(viewer.getString(R.string.toast_upload_picture_ok), toast());
		assertTrue(cq[2].isSynced());

		viewer = viewer(1);
		// cq[1] is marked synced but is absent from the server, so the server-side delete fails
		// and the local file and flag stay.
		menu(viewer, R.id.action_bar_button_delete);
		confirm();
		assertTrue(file(cq[1]).exists());
		assertTrue(cq[1].isSynced());
		assertFalse(viewer.isFinishing());

		// With no active network the next upload fails.
		shadowOf(network()).setDefaultNetworkActive(false);
		viewer = viewer(2);
		menu(viewer, R.id.action_bar_button_sync);
		assertTrue(ShadowToast.showedToast(viewer.getString(R.string.toast_upload_picture_ko)));
		assertFalse(cq[0].isSynced());
	}

	@Test
	public void signedOutThePicturesStayUnsyncedAndOnlyUnsyncedOnesAreDeleted() throws Exception {
		CompletedQuest[] cq = new CompletedQuest[2];
		play(false, s -> {
			cq[0] = done(s, quest(GdxGameTest.daysAgo(2), false));
			cq[1] = done(s, quest(GdxGameTest.daysAgo(1), true));
		});
		String notReady = host.activity.getString(R.string.toast_client_not_ready);
		HistoryViewerActivity viewer = viewer(0);
		// Row 0 is the synced cq[1]. Without a signed-in client its delete stops at the not-ready
		// toast, and the file stays.
		menu(viewer, R.id.action_bar_button_delete);
		confirm();
		assertEquals(notReady, toast());
		assertTrue(file(cq[1]).exists());

		viewer = viewer(1);
		menu(viewer, R.id.action_bar_button_sync);
		assertEquals(notReady, toast());
		// The unsynced cq[0] needs no server, so its delete goes through locally and the viewer
		// closes.
		menu(viewer, R.id.action_bar_button_delete);
		confirm();
		assertFalse(file(cq[0]).exists());
		assertTrue(viewer.isFinishing());

		ShadowToast.reset();
		click(cloud(), R.id.button_sync);
		assertEquals(notReady, toast());
		assertEquals("[]", host.net.requests.toString());
	}

	@Test
	public void theCameraClosesForAQuestNotDoneReturnsToThePreviewOnCancelAndClosesUnsyncedWhenTheUploadFails() throws Exception {
		play(true, s -> {
			s.flags[Settings.FLAG_AUTOUPLOAD] = true;
			s.completedQuests.add(quest(TODAY, false));
		});
		Intent intent = photoButton();
		// The same intent, but naming yesterday, for which no quest is completed.
		Intent notDone = new Intent(intent).putExtra("DATA_0", "date:" + GdxGameTest.daysAgo(1));
		ActivityController<CameraActivity> closed = Robolectric.buildActivity(CameraActivity.class, notDone).setup();
		assertTrue(closed.get().isFinishing());
		closed.destroy();
		// After destroy, no sensor listener remains registered.
		assertTrue("its orientation listener goes with it", shadowOf(sensors()).getListeners().isEmpty());

		CameraActivity camera = camera(intent);
		click(camera, R.id.button_capture);
		click(camera, R.id.button_photo_cancel);
		// Cancelling a capture hides the confirm and cancel buttons and shows the picker button
		// again, as in the preview.
		for (int id : new int[] {R.id.button_photo_ok, R.id.button_photo_cancel}) assertEquals(View.GONE, camera.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.button_upload).getVisibility());
		shadowOf(network()).setDefaultNetworkActive(false);
		shoot(camera);
		assertTrue(FileUtils.getStorageMediaFile(SHOT).exists());
		// The picture is saved locally even though the automatic upload failed offline.
		assertFalse(Settings.getCompletedQuest(TODAY).isSynced());
	}
}
