// Stand-in for Google Play services' Snapshot (not served here): only the members this app calls.
package com.google.android.gms.games.snapshot;

/** An opened saved game: its contents and metadata. */
public interface Snapshot {
	SnapshotContents getSnapshotContents();

	SnapshotMetadata getMetadata();
}
