/*
 * Checks a first launch: GameHost.launch must show FirstTimeScreen, listing all five quest-type
 * labels with the first-run setting already false, and tapping its confirm button must lead to
 * MainScreen.
 */
package com.quarorel.android.canvastutor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarorel.android.canvastutor.screens.FirstTimeScreen;
import com.quarorel.android.canvastutor.screens.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallOpensTheFirstRunTutorialWhoseConfirmLeadsToTheMainScreen() {
		GameHost host = GameHost.launch();
		assertTrue(host.screen() instanceof FirstTimeScreen);
		for (int stat = 0; stat < 5; stat++) {
			assertTrue(host.texts().contains(Assets.bundle().get("quest.type." + stat)));
		}
		// This is asserted right after launch and before any tap, so reaching the first screen is
		// enough to clear the flag.
		assertFalse("the first-run flag is cleared", Settings.get(Settings.FLAG_FIRST_TIME));

		host.tap(host.button("confirm"));
		assertTrue(host.screen() instanceof MainScreen);
		System.out.println(host.describe());
	}
}
