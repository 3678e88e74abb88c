// Stand-in for the Facebook SDK's FacebookSdk (a social service, not rebuilt here): only the members this app calls.
package com.facebook;

import android.content.Context;

/** SDK set-up. The stand-in shares through a plain Android intent, so there is nothing to set up. */
public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
	}
}
