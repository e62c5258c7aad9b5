/*
 * Stand-in for Google Play Games (Google Play services can't be had here): the player is the
 * client's signed-in account, unlocked achievements are kept for that player, and the
 * achievements screen is an intent for Play Games.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    private static final String TAG = "Games";

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final PlayersApi Players = new PlayersApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    public static void signOut(GoogleApiClient client) {
        Log.i(TAG, "Signed out " + client.getAccountName());
        client.disconnect();
    }

    public static final class PlayersApi {
        public String getCurrentPlayerId(GoogleApiClient client) {
            return client.getAccountName();
        }
    }

    public static final class AchievementsApi {
        private final Map<String, Set<String>> unlocked = new HashMap<String, Set<String>>();

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                    .putExtra("com.google.android.gms.games.ACCOUNT_KEY", client.getAccountName());
        }

        public synchronized void unlock(GoogleApiClient client, String id) {
            String player = client.getAccountName();
            if (!unlocked.containsKey(player)) {
                unlocked.put(player, new LinkedHashSet<String>());
            }
            unlocked.get(player).add(id);
            Log.i(TAG, "Achievement " + id + " unlocked for " + player);
        }

        /** The achievements kept for a player, as the Play Games server would list them. */
        public synchronized Set<String> unlockedBy(String player) {
            Set<String> ids = unlocked.get(player);
            return ids == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(ids);
        }
    }
}
