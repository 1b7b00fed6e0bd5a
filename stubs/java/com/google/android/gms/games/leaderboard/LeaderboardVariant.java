package com.google.android.gms.games.leaderboard;

/** Stand-in for Google Play services (sign-in and games services: not rebuilt); see GamesService. */
public interface LeaderboardVariant {
    int COLLECTION_PUBLIC = 0;
    int TIME_SPAN_ALL_TIME = 2;
}
