// Stand-in for Google Play services' OnSuccessListener (plumbing of the sign-in and games clients, stood in with them): only the members this app calls.
package com.google.android.gms.tasks;

/** Told the result of a task that succeeded. */
public interface OnSuccessListener<T> {
	void onSuccess(T result);
}
