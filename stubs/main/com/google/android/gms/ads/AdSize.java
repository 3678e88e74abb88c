// Stand-in for Google Play services' ads AdSize (an ad service, not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

/** A banner size; only the screen-wide smart banner exists here. */
public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
