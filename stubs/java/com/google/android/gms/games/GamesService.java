package com.google.android.gms.games;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.snapshot.Snapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in and games services of Google Play services (not rebuilt): the player's
 * data kept in memory. A run sets connectionFailure, adds achievements and inbound gifts, and
 * makes snapshot conflicts; the Games API classes beside it read and change the rest.
 */
public final class GamesService {

    /** While set, every connect fails with it. */
    public static volatile ConnectionResult connectionFailure;
    public static volatile boolean signedIn;
    /** Achievement id to unlocked. */
    public static final Map<String, Boolean> achievements =
            Collections.synchronizedMap(new LinkedHashMap<String, Boolean>());
    /** Leaderboard id to the player's best score. */
    public static final Map<String, Long> scores = new ConcurrentHashMap<String, Long>();
    public static final Map<String, Snapshot> snapshots = new ConcurrentHashMap<String, Snapshot>();
    /** Snapshot name to {the stored snapshot, the conflicting one}; the name is the conflict id. */
    public static final Map<String, Snapshot[]> conflicts = new ConcurrentHashMap<String, Snapshot[]>();
    /** Names of the snapshots opened and not yet committed or discarded. */
    public static final Set<String> openSnapshots = ConcurrentHashMap.newKeySet();
    public static final List<GameRequest> inboundGifts =
            Collections.synchronizedList(new ArrayList<GameRequest>());
    private static int nextRequestId = 1;

    private GamesService() {
    }

    public static synchronized GameRequest addGift(String senderName, byte[] data) {
        GameRequest gift = new GameRequest("request" + nextRequestId++, senderName, data,
                GameRequest.TYPE_GIFT);
        inboundGifts.add(gift);
        return gift;
    }

    /** The next open of the name meets the stored snapshot and this other version of it. */
    public static void makeConflict(String name, byte[] data, long lastModified) {
        Snapshot stored = snapshots.get(name);
        if (stored == null) {
            stored = new Snapshot(name, new byte[0], 0);
        }
        conflicts.put(name, new Snapshot[] {stored, new Snapshot(name, data, lastModified)});
    }

    public static void reset() {
        connectionFailure = null;
        signedIn = false;
        achievements.clear();
        scores.clear();
        snapshots.clear();
        conflicts.clear();
        openSnapshots.clear();
        inboundGifts.clear();
    }

    /** Like the service, calls need a connected client. */
    public static void check(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
