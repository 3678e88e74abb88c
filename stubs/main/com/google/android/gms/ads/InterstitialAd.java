// Stand-in for Google Play services' ads InterstitialAd (an ad service, not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. It is loaded once loadAd is called; show() then uses it up and, showing
 * nothing, tells the listener at once that the ad was closed. Not loaded until loadAd.
 */
public final class InterstitialAd {

	private boolean loaded;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	/** The stand-in serves no ads, so the unit id is dropped. */
	public void setAdUnitId(String adUnitId) {
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(AdRequest request) {
		// The ad counts as loaded at once; the real SDK fetches it over the network first.
		loaded = true;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
