// Stand-in for Google Play services' ads AdRequest (an ad service, not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

/** An ad request. The stand-in serves no ads, so nothing in it is read. */
public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
