/*
 * Achievement state lives only in GamesService, so load ignores forceReload, which Google Play
 * services uses to skip its cache, and reports status 0 on every result.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for Google Play services (sign-in and games services: not rebuilt); see GamesService. */
public final class Achievements {
    public static final String SHOW_ACTION = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public static final class LoadAchievementsResult implements Result {
        private final AchievementBuffer achievements;

        LoadAchievementsResult(AchievementBuffer achievements) {
            this.achievements = achievements;
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        GamesService.check(client);
        List<Achievement> list = new ArrayList<Achievement>();
        synchronized (GamesService.achievements) {
            for (Map.Entry<String, Boolean> entry : GamesService.achievements.entrySet()) {
                list.add(new Achievement(entry.getKey(),
                        entry.getValue() ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED));
            }
        }
        return new PendingResult<LoadAchievementsResult>(
                new LoadAchievementsResult(new AchievementBuffer(list)));
    }

    public void unlock(GoogleApiClient client, String id) {
        GamesService.check(client);
        GamesService.achievements.put(id, true);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        GamesService.check(client);
        return new Intent(SHOW_ACTION);
    }
}
