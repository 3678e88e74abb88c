// Stand-in for Google Play services' GoogleSignInAccount (a sign-in service, not rebuilt here): only the members this app calls.
package com.google.android.gms.auth.api.signin;

/** A signed-in account: an id and a display name, taken from the sign-in result intent. */
public final class GoogleSignInAccount {

	private final String id;
	private final String displayName;

	GoogleSignInAccount(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}
}
