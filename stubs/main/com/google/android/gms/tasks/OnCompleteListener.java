// Stand-in for Google Play services' OnCompleteListener (not served here): only the members this app calls.
package com.google.android.gms.tasks;

/** Told when a task finishes, successfully or not. */
public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
