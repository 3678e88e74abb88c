package com.quarorel.android.canvastutor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.SnapshotArray;
import com.google.android.gms.games.Games;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarorel.android.canvastutor.stubs.NoGL;
import com.quarorel.android.canvastutor.stubs.PictureServerNet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Runs the app as a phone would under Robolectric: the launcher, the game activity, and the GL
 * thread's part (surface size, then one frame at a time on a clock that moves 1/30 s a frame).
 */
public class GameHost {

	/**
	 * The length of one simulated frame: 30 frames make a second, and seconds() rounds up to whole
	 * frames.
	 */
	public static final float FRAME = 1 / 30f;

	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;
	public PictureServerNet net;

	private GameHost(ActivityController<GameActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Clears what outlives a test in one sandbox: the settings, the assets and the stand-ins' state. */
	public static void reset() {
		forgetSettings();
		Assets.dispose();
		if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
		Games.reset();
		BillingClient.testReset();
		// The audio device's stand-in: every sound file plays for a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Forgets the loaded settings and reads the save back from the disk, as a restart does. */
	public static Settings saved() {
		forgetSettings();
		return Settings.getInstance();
	}

	private static void forgetSettings() {
		try {
			// Clearing the static INSTANCE field makes the next Settings.getInstance() build the
			// settings afresh.
			Field instance = Settings.class.getDeclaredField("INSTANCE");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			// A missing field means the test no longer matches Settings, so the test fails at
			// once.
			throw new AssertionError(e);
		}
	}

	/** A fresh start from the launcher: grants what it asks for and follows it into the game. */
	public static GameHost launch() {
		reset();
		// setup() creates, starts and resumes the launcher, which may ask for permissions before
		// it goes on.
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		ShadowActivity shadow = shadowOf(launcher);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		if (request != null) {
			// Both steps are needed. The application grant makes later permission checks pass, and
			// the callback lets the launcher continue as it would after the system dialog.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			int[] granted = new int[request.requestedPermissions.length];
			Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		}
		Intent next = shadow.getNextStartedActivity();
		// The launcher must both have started an activity and be finishing; that started intent is
		// then run as the game activity with unedited settings.
		if (next == null || !launcher.isFinishing()) throw new AssertionError("the launcher did not start the game");
		return start(next);
	}

	/**
	 * Starts GameActivity directly on a save that {@code prepare} edits first (a returning player),
	 * then builds the game's first screen.
	 */
	public static GameHost start(Consumer<Settings> prepare) {
		return start(() -> { }, prepare);
	}

	/** As {@link #start(Consumer)}, with {@code before} setting up the stand-ins once they are reset, before the activity starts. */
	public static GameHost start(Runnable before, Consumer<Settings> prepare) {
		reset();
		before.run();
		return start(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class), prepare);
	}

	private static GameHost start(Intent intent) {
		return start(intent, settings -> { });
	}

	private static GameHost start(Intent intent, Consumer<Settings> prepare) {
		GameHost host = new GameHost(Robolectric.buildActivity(GameActivity.class, intent).setup());
		// The edits land after the activity is created but before any surface or frame exists, and
		// they are saved at once so that a reload from disk sees them.
		prepare.accept(Settings.getInstance());
		Settings.save();
		host.net = PictureServerNet.install();
		Gdx.gl = Gdx.gl20 = NoGL.GL20;
		graphics().onSurfaceChanged(NoGL.GL10, 1080, 1920);
		host.frames(2);
		// The assets load on libGDX's own threads: give them real time between frames.
		for (int i = 0; i < 3000 && !Assets.initialized; i++) {
			host.frame();
			pause(10);
		}
		// After up to 3000 rounds of one frame plus 10 ms, about 30 seconds of real time, the load
		// counts as failed.
		if (!Assets.initialized) throw new AssertionError("the game's assets did not load");
		host.frames(2);
		return host;
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Answers the sign-in screen the game opened at its start (its silent sign-in fails until a
	 * player has signed in) with this account.
	 */
	public void signIn(String id, String name) {
		ShadowActivity shadow = shadowOf(activity);
		Intent request = null;
		// Drains every started intent and keeps the last sign-in request, skipping anything else
		// the game launched.
		for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
			if ("com.google.android.gms.auth.SIGN_IN".equals(intent.getAction())) request = intent;
		}
		if (request == null) throw new AssertionError("no sign-in screen was opened");
		// The OK result carries the account id and name as extras, and one frame then lets the
		// game act on it.
		shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("account_id", id).putExtra("account_name", name));
		frame();
	}

	public static AndroidGraphics graphics() {
		return (AndroidGraphics) Gdx.graphics;
	}

	/**
	 * One frame: the UI thread's queue runs, the clock moves, then the game renders. libGDX times
	 * its frames on the real clock, so the last frame's start is moved back for this frame to last
	 * FRAME seconds too.
	 */
	public void frame() {
		// Runs the main-looper tasks due within the next 33 ms of simulated time, since 1/30 s is
		// about 33.3 ms and is truncated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (FRAME * 1000)));
		try {
			Field last = AndroidGraphics.class.getDeclaredField("lastFrameTime");
			last.setAccessible(true);
			// libGDX computes its delta from the real gap between frames. Moving the last frame to
			// 33,333,333 ns before now gives about 1/30 s per frame, however fast or slow the test
			// runs.
			last.setLong(graphics(), System.nanoTime() - (long) (FRAME * 1e9));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		graphics().onDrawFrame(NoGL.GL10);
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) frame();
	}

	public void seconds(float seconds) {
		// A hold of 0 seconds adds no frames, so tap is a down, one frame, then the release.
		frames((int) Math.ceil(seconds / FRAME));
	}

	public Screen screen() {
		return ((GdxGame) activity.getApplicationListener()).getScreen();
	}

	public Stage stage() {
		return ((GenericScreen) screen()).stage;
	}

	/** Presses an actor's centre with a real touch, holds it for the given time, and releases it. */
	public void press(Actor actor, float seconds) {
		scrollIntoView(actor);
		// The centre is taken after scrolling, first in stage coordinates and then converted to
		// the screen pixels the Android view expects.
		Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		stage().stageToScreenCoordinates(at);
		touch(MotionEvent.ACTION_DOWN, at);
		frame();
		seconds(seconds);
		touch(MotionEvent.ACTION_UP, at);
		// Two frames after the release let the click be handled and its result drawn.
		frames(2);
	}

	/** Scrolls every pane the actor sits in so that it shows, as a player's drag would. */
	public void scrollIntoView(Actor actor) {
		for (Actor parent = actor.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof ScrollPane) {
				ScrollPane pane = (ScrollPane) parent;
				// Laying out first gives the pane its content size before scrollTo computes a
				// target.
				pane.layout();
				Vector2 at = actor.localToActorCoordinates(pane.getActor(), new Vector2());
				// Targets the actor's rectangle in the coordinates of the pane's content, centred
				// on both axes.
				pane.scrollTo(at.x, at.y, actor.getWidth(), actor.getHeight(), true, true);
				// Jumps the visual scroll straight to the target instead of animating toward it.
				pane.updateVisualScroll();
			}
		}
		frame();
	}

	public void tap(Actor actor) {
		press(actor, 0);
	}

	private void touch(int action, Vector2 at) {
		long now = SystemClock.uptimeMillis();
		// The current uptime serves as both the down time and the event time.
		MotionEvent event = MotionEvent.obtain(now, now, action, at.x, at.y, 0);
		// Dispatching through the libGDX view runs its own touch handling, so scene2d listeners
		// such as ScrollClickListener see a real pointer.
		graphics().getView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** The BACK key, pressed and released. */
	public void back() {
		View view = graphics().getView();
		// Key events are handed to Gdx.input through its View.OnKeyListener method, so BACK goes
		// straight into libGDX's input handling.
		View.OnKeyListener input = (View.OnKeyListener) Gdx.input;
		input.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame();
		input.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(2);
	}

	/** Every visible actor on the stage, depth first. */
	public List<Actor> actors() {
		List<Actor> all = new ArrayList<>();
		collect(stage().getRoot(), all);
		return all;
	}

	private static void collect(Group group, List<Actor> all) {
		SnapshotArray<Actor> children = group.getChildren();
		for (Actor child : children) {
			// The children of an invisible group are skipped as well, since the recursion never
			// enters it.
			if (!child.isVisible()) continue;
			all.add(child);
			if (child instanceof Group) collect((Group) child, all);
		}
	}

	/** The texts of the visible labels. */
	public List<String> texts() {
		List<String> texts = new ArrayList<>();
		for (Actor actor : actors()) {
			if (actor instanceof Label) texts.add(((Label) actor).getText().toString());
		}
		return texts;
	}

	public Label label(String text) {
		for (Actor actor : actors()) {
			if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) return (Label) actor;
		}
		// The failure message lists the visible label texts, showing what was on screen.
		throw new AssertionError("no label \"" + text + "\" among " + texts());
	}

	/** The visible buttons of a skin style, in stage order. */
	public List<Button> buttons(String style) {
		List<Button> buttons = new ArrayList<>();
		for (Actor actor : actors()) {
			if (actor instanceof Button && style.equals(styleOf((Button) actor))) buttons.add((Button) actor);
		}
		return buttons;
	}

	public Button button(String style) {
		List<Button> buttons = buttons(style);
		// buttons() keeps stage order, so this is the first button of that style in a depth-first
		// walk.
		if (buttons.isEmpty()) throw new AssertionError("no \"" + style + "\" button on " + screen());
		return buttons.get(0);
	}

	public static String styleOf(Button button) {
		return Assets.skin().find(button.getStyle());
	}

	/** What the screen shows: its labels' texts and its buttons' styles. */
	public String describe() {
		StringBuilder sb = new StringBuilder(screen().getClass().getSimpleName()).append('\n');
		for (Actor actor : actors()) {
			if (actor instanceof Label) {
				sb.append("  label: ").append(((Label) actor).getText()).append('\n');
			} else if (actor instanceof Button) {
				sb.append("  button: ").append(styleOf((Button) actor));
				if (actor instanceof TextButton) sb.append(" \"").append(((TextButton) actor).getText()).append('"');
				sb.append('\n');
			}
		}
		return sb.toString();
	}
}
