// Stand-in for Google Play services' OnFailureListener (not served here): only the members this app calls.
package com.google.android.gms.tasks;

/** Told the exception of a task that failed. */
public interface OnFailureListener {
	void onFailure(Exception e);
}
