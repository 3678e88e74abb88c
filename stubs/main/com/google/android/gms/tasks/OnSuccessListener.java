// Stand-in for Google Play services' OnSuccessListener (not served here): only the members this app calls.
package com.google.android.gms.tasks;

/** Told the result of a task that succeeded. */
public interface OnSuccessListener<T> {
	void onSuccess(T result);
}
