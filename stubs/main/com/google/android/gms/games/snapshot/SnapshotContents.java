// Stand-in for Google Play services' SnapshotContents (not served here): only the members this app calls.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

/** The bytes of an opened saved game. Written bytes are kept only once the snapshot is committed. */
public interface SnapshotContents {
	boolean writeBytes(byte[] content);

	byte[] readFully() throws IOException;
}
