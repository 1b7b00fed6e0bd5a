/*
 * signOut here only clears GamesService.signedIn and returns an already completed OK status, where
 * Google Play services signs out asynchronously.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshots;

/** Stand-in for Google Play services (sign-in and games services: not rebuilt); see GamesService. */
public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Snapshots Snapshots = new Snapshots();
    public static final Requests Requests = new Requests();

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        GamesService.check(client);
        GamesService.signedIn = false;
        return new PendingResult<Status>(new Status(GamesStatusCodes.STATUS_OK));
    }
}
