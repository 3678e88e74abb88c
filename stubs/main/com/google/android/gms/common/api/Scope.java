// Stand-in for Google Play services' Scope (plumbing of the sign-in and games clients, stood in with them): only the members this app calls.
package com.google.android.gms.common.api;

/** An OAuth scope asked for at sign-in. The stand-in grants every scope, so the URI is not kept. */
public final class Scope {

	public Scope(String uri) {
	}
}
