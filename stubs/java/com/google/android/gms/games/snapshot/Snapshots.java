/*
 * Conflicts exist only where GamesService.makeConflict made them, keyed and identified by snapshot
 * name; resolveConflict drops the conflict and answers at once with status OK.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesService;
import com.google.android.gms.games.GamesStatusCodes;

/**
 * Stand-in for Google Play services (sign-in and games services: not rebuilt); see GamesService. An open hands out a copy; only commitAndClose or resolveConflict stores one. A snapshot stays open until commitAndClose or discardAndClose.
 */
public final class Snapshots {

    public static final class OpenSnapshotResult implements Result {
        private final Status status;
        private final Snapshot snapshot;
        private final Snapshot conflicting;

        OpenSnapshotResult(int status, Snapshot snapshot, Snapshot conflicting) {
            this.status = new Status(status);
            this.snapshot = snapshot;
            this.conflicting = conflicting;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflicting;
        }

        public String getConflictId() {
            return snapshot.getName();
        }
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean create) {
        GamesService.check(client);
        Snapshot[] conflict = GamesService.conflicts.get(name);
        if (conflict != null) {
            GamesService.openSnapshots.add(name);
            return result(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, copy(conflict[0]), copy(conflict[1]));
        }
        Snapshot stored = GamesService.snapshots.get(name);
        if (stored == null && !create) {
            return result(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null);
        }
        GamesService.openSnapshots.add(name);
        return result(GamesStatusCodes.STATUS_OK,
                stored == null ? new Snapshot(name, new byte[0], 0) : copy(stored), null);
    }

    /**
     * The SnapshotMetadataChange is ignored; the library applies its description, played time and
     * cover image, while here only the commit time is recorded.
     */
    public PendingResult<Status> commitAndClose(GoogleApiClient client, Snapshot snapshot,
            SnapshotMetadataChange change) {
        GamesService.check(client);
        GamesService.snapshots.put(snapshot.getName(), new Snapshot(snapshot.getName(),
                snapshot.getSnapshotContents().readFully(), System.currentTimeMillis()));
        GamesService.openSnapshots.remove(snapshot.getName());
        return new PendingResult<Status>(new Status(GamesStatusCodes.STATUS_OK));
    }

    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        GamesService.check(client);
        GamesService.openSnapshots.remove(snapshot.getName());
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client,
            String conflictId, Snapshot snapshot) {
        GamesService.check(client);
        GamesService.conflicts.remove(conflictId);
        GamesService.snapshots.put(conflictId, copy(snapshot));
        return result(GamesStatusCodes.STATUS_OK, copy(snapshot), null);
    }

    private static Snapshot copy(Snapshot snapshot) {
        return new Snapshot(snapshot.getName(), snapshot.getSnapshotContents().readFully(),
                snapshot.getMetadata().getLastModifiedTimestamp());
    }

    private static PendingResult<OpenSnapshotResult> result(int status, Snapshot snapshot,
            Snapshot conflicting) {
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(status, snapshot, conflicting));
    }
}
