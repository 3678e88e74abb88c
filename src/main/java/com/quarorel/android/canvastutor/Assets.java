/*
 * Holds the game's shared assets as static fields. load only queues the atlas and the text bundle
 * on an AssetManager; loadSync blocks until they finish and then calls init, which takes them out
 * of the manager, builds the skin, tunes its fonts and creates the music and sound effects.
 * bundle() and skin() fall back to that synchronous load the first time they are used and set
 * dirty. dispose releases everything and clears the flags so a later access loads again. The
 * playback and vibration helpers check the matching Settings flag before acting.
 */
package com.quarorel.android.canvastutor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;
import com.quarorel.games.lib.utils.Utils;

public class Assets {

	/**
	 * Created on demand by load; dispose sets it back to null, so the next load starts with a new
	 * manager.
	 */
	public static AssetManager manager;
	private static Skin skin;

	public static Texture splashScreen;
	public static TextureAtlas atlas;

	public static Sprite splashLogo;

	private static I18NBundle bundle;

	/**
	 * Set to true whenever bundle() or skin() had to block on a synchronous load.
	 */
	public static boolean dirty;
	public static boolean loaded;
	public static boolean initialized;

	public static Music gameLoop;

	public static TextureRegion white, black;

	public static I18NBundle bundle() {
		if (bundle == null) {
			loadSync();
			dirty = true;
		}

		return bundle;
	}

	public static Skin skin() {
		if (skin == null) {
			loadSync();
			dirty = true;
		}

		return skin;
	}

	/**
	 * Only queues the two assets; they can be read once the manager has finished loading them and
	 * init has run.
	 */
	public static void load() {
		if (manager == null)
			manager = new AssetManager();

		manager.load("data/pack.atlas", TextureAtlas.class);
		manager.load("data/bundle", I18NBundle.class);
	}

	public static void loadSync() {
		load();
		manager.finishLoading();

		loaded = true;

		init();
	}

	/**
	 * Precondition: the atlas and the bundle have finished loading in the manager, otherwise
	 * manager.get throws.
	 */
	public static void init() {
		initialized = true;

		atlas = manager.get("data/pack.atlas", TextureAtlas.class);
		skin = new Skin(Gdx.files.internal("data/skin.json"), atlas);
		white = Utils.createTextureRegionPixel(Color.WHITE);
		black = Utils.createTextureRegionPixel(Color.BLACK);

		skin.getFont("large-font").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		skin.getFont("default-font").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		skin.getFont("default-font").getData().setScale(0.75f, 0.75f);
		// Reads the line height after the 0.75 scale above, so a font whose scaled line height is
		// 30 ends at 45.
		skin.getFont("default-font").getData().setLineHeight(skin.getFont("default-font").getData().lineHeight * 1.5f);
		skin.getFont("small-font").getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		skin.getFont("small-font").getData().setScale(0.5f, 0.5f);

		bundle = manager.get("data/bundle", I18NBundle.class);

		// Music is streamed from the file, plays at a quarter of full volume and repeats until
		// stopped.
		gameLoop = Gdx.audio.newMusic(Gdx.files.internal("sounds/harlequin.ogg"));
		gameLoop.setVolume(0.25f);
		gameLoop.setLooping(true);

		buttonPressed = Gdx.audio.newSound(Gdx.files.internal("sounds/button.wav"));
		dialogOpen = Gdx.audio.newSound(Gdx.files.internal("sounds/popup.wav"));
		questComplete = Gdx.audio.newSound(Gdx.files.internal("sounds/win.wav"));
	}

	/**
	 * Disposing the manager unloads the atlas and the bundle it holds, so the bundle reference is
	 * only dropped; the skin is disposed separately because init built it outside the manager.
	 */
	public static void dispose() {
		if (manager != null) {
			manager.dispose();
			manager = null;
		}

		if (bundle != null) {
			bundle = null;
		}

		if (skin != null) {
			skin.dispose();
			skin = null;
		}

		if (gameLoop != null) {
			gameLoop.stop();
			gameLoop.dispose();
			gameLoop = null;
		}

		if (buttonPressed != null) buttonPressed.dispose();
		if (dialogOpen != null) dialogOpen.dispose();
		if (questComplete != null) questComplete.dispose();

		loaded = false;
		initialized = false;
	}

	/**
	 * Each call builds a new Texture outside the manager; the caller owns it and must dispose it.
	 */
	public static Texture loadTexture(String file) {
		return new Texture(Gdx.files.internal(file));
	}

	/* SOUND EFFECTS */

	private static Sound buttonPressed;
	private static Sound dialogOpen;
	private static Sound questComplete;

	public enum SoundCode {
		BUTTON_PRESSED, DIALOG_OPEN, QUEST_COMPLETE
	}

	public static void playSound(SoundCode sound) {
		// init() must have run first, because the sounds are created there. Effects play only
		// while the sound setting is on.
		if (Settings.get(Settings.FLAG_SOUND) == false)
			return;
		switch (sound) {
		case BUTTON_PRESSED:
			buttonPressed.play();
			break;
		case DIALOG_OPEN:
			dialogOpen.play();
			break;
		case QUEST_COMPLETE:
			questComplete.play();
			break;
		}
	}

	/* MUSIC */

	public static void playGameLoop() {
		// The isPlaying check keeps repeated calls from restarting the track.
		if (Settings.get(Settings.FLAG_MUSIC) && gameLoop != null && gameLoop.isPlaying() == false)
			gameLoop.play();
	}

	public static void stopMusic() {
		if (gameLoop != null)
			gameLoop.stop();
	}

	/* VIBRATION */

	public static void vibrate() {
		// Default pulse of 50 ms, still subject to the vibration setting.
		vibrate(50);
	}

	public static void vibrate(int milliseconds) {
		if (Settings.get(Settings.FLAG_VIBRATION) == true)
			Gdx.input.vibrate(milliseconds);
	}

	/**
	 * Feedback for a pressed button: a 50 ms vibration and the click sound, each subject to its
	 * own setting.
	 */
	public static void buttonDown() {
		vibrate();
		playSound(SoundCode.BUTTON_PRESSED);
	}
}
