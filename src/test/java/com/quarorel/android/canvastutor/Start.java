/*
 * Runs under Robolectric so the Android classes work on the plain JVM; it asserts nothing, so it
 * fails only when launching or describing throws.
 */
package com.quarorel.android.canvastutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on the JVM (mvn -q test -Dtest=Start): does what a phone does from the launcher
 * to the game's first screen, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		GameHost host = GameHost.launch();
		System.out.println(host.describe());
	}
}
