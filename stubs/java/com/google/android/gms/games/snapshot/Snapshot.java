/*
 * writeBytes here reports success on every call, and the metadata holds only a modified time,
 * unlike the library's fuller snapshot metadata.
 */
package com.google.android.gms.games.snapshot;

/** Stand-in for Google Play services (sign-in and games services: not rebuilt); see GamesService. */
public final class Snapshot {

    public static final class SnapshotContents {
        private byte[] data;

        SnapshotContents(byte[] data) {
            this.data = data.clone();
        }

        public byte[] readFully() {
            return data.clone();
        }

        public boolean writeBytes(byte[] content) {
            data = content.clone();
            return true;
        }
    }

    public static final class SnapshotMetadata {
        private final long lastModified;

        SnapshotMetadata(long lastModified) {
            this.lastModified = lastModified;
        }

        public long getLastModifiedTimestamp() {
            return lastModified;
        }
    }

    private final String name;
    private final SnapshotContents contents;
    private final SnapshotMetadata metadata;

    public Snapshot(String name, byte[] data, long lastModified) {
        this.name = name;
        this.contents = new SnapshotContents(data);
        this.metadata = new SnapshotMetadata(lastModified);
    }

    public String getName() {
        return name;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
