// Stand-in for Google Play services' Player (not served here): only the members this app calls.
package com.google.android.gms.games;

/** The signed-in player; id and name are the signed-in account's id and display name. */
public interface Player {
	String getPlayerId();

	String getName();
}
