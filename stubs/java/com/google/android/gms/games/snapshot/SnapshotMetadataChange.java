package com.google.android.gms.games.snapshot;

/** Stand-in for Google Play services (sign-in and games services: not rebuilt); see GamesService. */
public final class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();
}
