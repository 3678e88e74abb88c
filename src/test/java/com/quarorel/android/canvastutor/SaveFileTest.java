/*
 * Tests the encrypted save game.sav across restarts. GameHost.start relaunches the game so that it
 * reads the file from local storage again. The tests cover a setting that survives a restart, a
 * save at the external path that is moved to local storage, and the fallbacks for a corrupted save
 * and for a save that has no flags.
 */
package com.quarorel.android.canvastutor;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.quarorel.android.canvastutor.screens.FirstTimeScreen;
import com.quarorel.android.canvastutor.screens.MainScreen;
import com.quarorel.games.lib.utils.SimpleCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The save file game.sav and the encryption it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SaveFileTest {

	private static FileHandle save() {
		return Gdx.files.local("game.sav");
	}

	@Test
	public void aSettingChangedInTheGameSurvivesARestartInAnEncryptedSave() {
		GameHost host = GdxGameTest.returning(settings -> { });
		host.tap(host.button("settings"));
		// The first toggle on the settings screen is the sound flag.
		host.tap(host.buttons("toggle").get(0));
		assertFalse(Settings.get(Settings.FLAG_SOUND));
		// The JSON key does not appear in the file, which shows that the save is not stored as
		// plain text.
		assertFalse(save().readString().contains("flags"));

		GameHost.start(settings -> { });
		assertFalse(Settings.get(Settings.FLAG_SOUND));
		assertTrue(Settings.get(Settings.FLAG_MUSIC));
	}

	@Test
	public void anOldExternalSaveMovesToLocalStorageOnce() {
		GdxGameTest.returning(settings -> settings.coins = 7);
		FileHandle external = Gdx.files.external("CanvasTutor/game.sav");
		// The save is moved to the external path before the restart, so the game can only find it
		// there.
		save().moveTo(external);
		GameHost.start(settings -> { });
		assertEquals(7, Settings.getInstance().coins);
		// The coins are loaded, and the external copy is gone after the restart, so the move
		// happens only once.
		assertFalse(external.exists());
	}

	@Test
	public void aDamagedSaveGivesTheDefaultsAndASaveWithoutFlagsTheDefaultFlags() throws Exception {
		GdxGameTest.returning(settings -> settings.coins = 7);
		String line = save().readString();
		// Flips the character at index 30 between 'A' and 'B' so that the save no longer reads
		// back; the game then falls to default values and the first-time screen.
		save().writeString(line.substring(0, 30) + (line.charAt(30) == 'A' ? 'B' : 'A') + line.substring(31), false);
		GameHost host = GameHost.start(settings -> { });
		assertEquals(0, Settings.getInstance().coins);
		assertTrue(host.screen() instanceof FirstTimeScreen);

		// The private SEED is read through reflection so that a hand-made save can be encrypted
		// the same way the game encrypts its own.
		Field seed = Settings.class.getDeclaredField("SEED");
		seed.setAccessible(true);
		Settings.getInstance().flags = null; // a save from before the flags
		save().writeString(SimpleCrypto.encrypt((String) seed.get(null), Settings.toJson()), false);
		host = GameHost.start(settings -> { });
		assertTrue(host.screen() instanceof MainScreen);
		// Every one of these flags comes back true when the save has no flags.
		for (int flag : new int[] {Settings.FLAG_MUSIC, Settings.FLAG_SOUND, Settings.FLAG_VIBRATION, Settings.FLAG_AUTOSAVE,
				Settings.FLAG_FIRST_TIME_GALLERY, Settings.FLAG_TUTORIAL_FACE, Settings.FLAG_TUTORIAL_FANTASY_CREATURES}) {
			assertTrue(String.valueOf(flag), Settings.get(flag));
		}
	}
}
