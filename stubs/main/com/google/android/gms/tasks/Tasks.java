// Stand-in for Google Play services' Tasks (plumbing of the sign-in and games clients, stood in with them): only the members the other stand-ins call.
package com.google.android.gms.tasks;

/** Makes finished tasks. */
public final class Tasks {

	private Tasks() {
	}

	public static <T> Task<T> forResult(T result) {
		return new Task<>(result, null);
	}

	public static <T> Task<T> forException(Exception e) {
		return new Task<>(null, e);
	}
}
