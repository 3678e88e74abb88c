// Stand-in for Google Play services' ads AdListener (an ad service, not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

/** Told about an ad's life; override what is wanted. */
public abstract class AdListener {

	/** The ad was closed by the user. */
	public void onAdClosed() {
	}
}
