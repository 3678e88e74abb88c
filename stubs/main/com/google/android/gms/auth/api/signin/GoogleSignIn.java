// Stand-in for Google Play services' GoogleSignIn (a sign-in service, not rebuilt here): only the members this app calls.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Sign-in entry points. The sign-in screen's result intent names the account in two String
 * extras: "account_id" (required) and "account_name" (the display name, optional). A null result
 * intent means the user cancelled. The signed-in account is kept in a static field for this
 * process; {@code com.google.android.gms.games.Games.reset()} clears it along with all other
 * Play services stand-in state.
 */
public final class GoogleSignIn {

	/** Account of the last successful interactive sign-in, or null. */
	static GoogleSignInAccount signedIn;

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		// Context and options are ignored here, unlike Play services, where the options set what
		// the client asks for at sign-in.
		return new GoogleSignInClient();
	}

	/**
	 * Signs in the account the result intent carries. Fails with ApiException: status 12501 for a
	 * null intent (cancelled), 12500 for an intent without "account_id".
	 */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null) {
			return Tasks.forException(new ApiException(12501, "sign-in cancelled"));
		}
		String id = data.getStringExtra("account_id");
		if (id == null) {
			return Tasks.forException(new ApiException(12500, "sign-in result has no account"));
		}
		signedIn = new GoogleSignInAccount(id, data.getStringExtra("account_name"));
		return Tasks.forResult(signedIn);
	}
}
