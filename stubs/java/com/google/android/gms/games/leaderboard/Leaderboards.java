/*
 * Scores stay in GamesService; loadCurrentPlayerLeaderboardScore ignores span and collection,
 * which the library uses to choose a time span and player set, and gives the one best score kept
 * for the id.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesService;

/** Stand-in for Google Play services (sign-in and games services: not rebuilt); see GamesService. A leaderboard keeps the player's best score. */
public final class Leaderboards {
    public static final String SHOW_ACTION = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    public static final class LeaderboardScore {
        private final long rawScore;

        LeaderboardScore(long rawScore) {
            this.rawScore = rawScore;
        }

        public long getRawScore() {
            return rawScore;
        }
    }

    public static final class LoadPlayerScoreResult implements Result {
        private final LeaderboardScore score;

        LoadPlayerScoreResult(LeaderboardScore score) {
            this.score = score;
        }

        public LeaderboardScore getScore() {
            return score;
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        GamesService.check(client);
        Long best = GamesService.scores.get(leaderboardId);
        if (best == null || best < score) {
            GamesService.scores.put(leaderboardId, score);
        }
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        GamesService.check(client);
        return new Intent(SHOW_ACTION);
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
            GoogleApiClient client, String leaderboardId, int span, int collection) {
        GamesService.check(client);
        Long best = GamesService.scores.get(leaderboardId);
        return new PendingResult<LoadPlayerScoreResult>(
                new LoadPlayerScoreResult(best == null ? null : new LeaderboardScore(best)));
    }
}
