// Stand-in for Google Play services' OnFailureListener (plumbing of the sign-in and games clients, stood in with them): only the members this app calls.
package com.google.android.gms.tasks;

/** Told the exception of a task that failed. */
public interface OnFailureListener {
	void onFailure(Exception e);
}
