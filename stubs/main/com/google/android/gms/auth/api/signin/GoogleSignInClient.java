// Stand-in for Google Play services' GoogleSignInClient (a sign-in service, not rebuilt here): only the members this app calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Sign-in calls; the signed-in account is kept by {@link GoogleSignIn} for this process. */
public final class GoogleSignInClient {

	GoogleSignInClient() {
	}

	/**
	 * Gives the account of the last successful interactive sign-in in this process; fails with
	 * ApiException (status 4) when there is none, or after a sign-out.
	 */
	public Task<GoogleSignInAccount> silentSignIn() {
		if (GoogleSignIn.signedIn == null) {
			return Tasks.forException(new ApiException(4, "sign-in required"));
		}
		return Tasks.forResult(GoogleSignIn.signedIn);
	}

	/** Forgets the signed-in account, so the next silent sign-in fails. */
	public Task<Void> signOut() {
		GoogleSignIn.signedIn = null;
		return Tasks.forResult(null);
	}

	/**
	 * The intent that opens the sign-in screen. Its result goes to
	 * {@link GoogleSignIn#getSignedInAccountFromIntent}.
	 */
	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.SIGN_IN");
	}
}
