// Stand-in for Google Play services' GoogleSignInOptions (a sign-in service, not rebuilt here): only the members this app calls.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

/** Sign-in options. The stand-in signs in the same way whatever is asked for. */
public final class GoogleSignInOptions {

	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

	private GoogleSignInOptions() {
	}

	public static final class Builder {

		public Builder(GoogleSignInOptions base) {
		}

		/**
		 * The scopes are dropped, unlike Play services, where they are added to the options that
		 * build() returns.
		 */
		public Builder requestScopes(Scope... scopes) {
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}
}
