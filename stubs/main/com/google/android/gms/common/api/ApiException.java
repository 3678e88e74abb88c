// Stand-in for Google Play services' ApiException (plumbing of the sign-in and games clients, stood in with them): only the members this app calls.
package com.google.android.gms.common.api;

/**
 * A failed Play services call. Codes used by the stand-ins: 4 silent sign-in needs the sign-in
 * screen, 12500 the sign-in result carried no account, 12501 sign-in cancelled (no result
 * intent), 26570 snapshot not found.
 */
public class ApiException extends Exception {

	private final int statusCode;

	/**
	 * Takes a bare status code and message, unlike Play services, where the constructor takes a
	 * Status.
	 */
	public ApiException(int statusCode, String message) {
		super(statusCode + ": " + message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
