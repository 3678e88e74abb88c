// Stand-in for Google Play services' OnCompleteListener (plumbing of the sign-in and games clients, stood in with them): only the members this app calls.
package com.google.android.gms.tasks;

/** Told when a task finishes, successfully or not. */
public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
