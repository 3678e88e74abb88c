// Stand-in for Google Play services' SnapshotMetadata (not served here): only the members this app calls.
package com.google.android.gms.games.snapshot;

/** Metadata of a saved game. */
public interface SnapshotMetadata {
	/** Milliseconds since the epoch of the last commit (or of creation, if never committed). */
	long getLastModifiedTimestamp();
}
