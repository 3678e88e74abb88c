// Stand-in for Google Play services' Continuation (plumbing of the sign-in and games clients, stood in with them): only the members this app calls.
package com.google.android.gms.tasks;

/** Turns a finished task into the result of the next one; see {@link Task#continueWith}. */
public interface Continuation<T, R> {
	R then(Task<T> task) throws Exception;
}
