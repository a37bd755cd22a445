// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), written from
// its callers in com.b.a.social.playgames.PlayGamesService, which gets it from the sign-in helper
// (com.google.b.a.a.a) and hands it to the games calls (com.google.android.gms.games.a_2). It is the
// local player's connection, and keeps the scores and achievements submitted through it in memory.
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Map<String, Long> scores = new HashMap<>();
    private final Map<String, Integer> achievements = new HashMap<>();
    private boolean connected;

    public void connect() {
        // Connects at once and calls nothing; the real client connects in the background and
        // reports through its listeners.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Best score submitted per leaderboard id. */
    public Map<String, Long> getScores() {
        return scores;
    }

    /** Steps reached per achievement id. */
    public Map<String, Integer> getAchievements() {
        return achievements;
    }
}
