// Stand-in for Google Play services' SnapshotMetadataChange (not served here): only the members this app calls.
package com.google.android.gms.games.snapshot;

/** A change to a saved game's metadata; only the empty change exists here. */
public final class SnapshotMetadataChange {

	public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

	private SnapshotMetadataChange() {
	}
}
