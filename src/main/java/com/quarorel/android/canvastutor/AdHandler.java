/*
 * Lets game code toggle the banner ad and show an interstitial that then runs an action.
 */
package com.quarorel.android.canvastutor;

public interface AdHandler {
	void showBanner(boolean show);
	void showInterstitial(Runnable action);
}
