// Stand-in for Google Play services' SnapshotsClient (not served here): only the members this app calls.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Saved games, kept by name for this process (cleared by {@link Games#reset()}). Opening gives a
 * private copy; {@link #commitAndClose} stores its bytes, so the next open reads what the last
 * commit wrote. There is one copy per name, so opening never gives a conflict. An opened snapshot
 * stays open until it is committed or discarded; opening it again before that fails with
 * ApiException (status 26572, contents unavailable).
 */
public final class SnapshotsClient {

	public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

	static final Map<String, Copy> SAVED = new HashMap<>();
	/** Names of the snapshots that are open. */
	static final Set<String> OPEN = new HashSet<>();

	SnapshotsClient() {
	}

	/**
	 * Opens the named snapshot. An unknown name gives a new empty snapshot when createIfNotFound
	 * is true, and otherwise fails with ApiException (status 26570).
	 */
	public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
		if (OPEN.contains(name)) {
			return Tasks.forException(new ApiException(26572, "snapshot already open: " + name));
		}
		Copy saved = SAVED.get(name);
		if (saved == null) {
			if (!createIfNotFound) {
				return Tasks.forException(new ApiException(26570, "snapshot not found: " + name));
			}
			saved = new Copy(name, new byte[0], System.currentTimeMillis());
			SAVED.put(name, saved);
		}
		OPEN.add(name);
		return Tasks.forResult(new DataOrConflict<Snapshot>(saved.copy(saved.modified), null));
	}

	/** Stores the snapshot's bytes under its name, stamped now. */
	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
		// The metadata change is ignored, unlike Play services, which applies its description,
		// cover image and played time to the saved game.
		OPEN.remove(((Copy) snapshot).name);
		return Tasks.forResult(store(snapshot));
	}

	/** Closes the snapshot and drops its changes. */
	public Task<Void> discardAndClose(Snapshot snapshot) {
		OPEN.remove(((Copy) snapshot).name);
		return Tasks.forResult(null);
	}

	/** Keeps the chosen snapshot, as a commit would. */
	public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
		// The conflict id is not checked, unlike Play services, which fails for an id that names
		// no conflict it reported.
		return Tasks.forResult(new DataOrConflict<Snapshot>(store(snapshot), null));
	}

	private static Copy store(Snapshot snapshot) {
		Copy copy = (Copy) snapshot;
		Copy saved = copy.copy(System.currentTimeMillis());
		SAVED.put(saved.name, saved);
		return saved.copy(saved.modified);
	}

	/** An opened snapshot, or a conflict between two copies of one. */
	public static final class DataOrConflict<T> {

		private final T data;
		private final SnapshotConflict conflict;

		private DataOrConflict(T data, SnapshotConflict conflict) {
			this.data = data;
			this.conflict = conflict;
		}

		public boolean isConflict() {
			return conflict != null;
		}

		public T getData() {
			return data;
		}

		public SnapshotConflict getConflict() {
			return conflict;
		}
	}

	/** Two differing copies of one snapshot. Never made by this stand-in (see the class comment). */
	public static final class SnapshotConflict {

		private final String conflictId;
		private final Snapshot snapshot;
		private final Snapshot conflictingSnapshot;

		private SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
			this.conflictId = conflictId;
			this.snapshot = snapshot;
			this.conflictingSnapshot = conflictingSnapshot;
		}

		public String getConflictId() {
			return conflictId;
		}

		public Snapshot getSnapshot() {
			return snapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return conflictingSnapshot;
		}
	}

	/** One copy of a named snapshot: it is its own contents and metadata. */
	static final class Copy implements Snapshot, SnapshotContents, SnapshotMetadata {

		final String name;
		final long modified;
		private byte[] bytes;

		Copy(String name, byte[] bytes, long modified) {
			this.name = name;
			this.bytes = bytes;
			this.modified = modified;
		}

		Copy copy(long stamp) {
			return new Copy(name, bytes.clone(), stamp);
		}

		@Override
		public SnapshotContents getSnapshotContents() {
			return this;
		}

		@Override
		public SnapshotMetadata getMetadata() {
			return this;
		}

		@Override
		public boolean writeBytes(byte[] content) {
			bytes = content.clone();
			return true;
		}

		@Override
		public byte[] readFully() {
			return bytes.clone();
		}

		@Override
		public long getLastModifiedTimestamp() {
			return modified;
		}
	}
}
