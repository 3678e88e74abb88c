// Stand-in for Google Play services' Continuation (not served here): only the members this app calls.
package com.google.android.gms.tasks;

/** Turns a finished task into the result of the next one; see {@link Task#continueWith}. */
public interface Continuation<T, R> {
	R then(Task<T> task) throws Exception;
}
