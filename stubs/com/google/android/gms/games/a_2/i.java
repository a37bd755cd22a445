// Stand-in for Play Games' leaderboards calls, under the name the code uses
// (com.google.android.gms.games.a_2.i), written from its callers in
// com.b.a.social.playgames.PlayGamesService: a(client, id, score) submits a score (the game hands it
// a leaderboard's new best), kept in the client's memory as the best per leaderboard; a(client) gives
// the intent of the leaderboards screen, which no activity of the stand-in answers, so nothing is
// shown.
package com.google.android.gms.games.a_2;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class i {
    private static final String ACTION_SHOW_LEADERBOARDS = "stand-in.games.SHOW_LEADERBOARDS";

    private i() {
    }

    public static void a(GoogleApiClient client, String leaderboardId, long score) {
        if (!client.isConnected()) {
            // Nothing reaches a disconnected client.
            return;
        }
        Long best = client.getScores().get(leaderboardId);
        if (best == null || score > best) {
            // Only the best score per leaderboard stays in memory; nothing is sent to Play Games,
            // which keeps scores on its servers.
            client.getScores().put(leaderboardId, score);
        }
    }

    public static Intent a(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        return new Intent(ACTION_SHOW_LEADERBOARDS);
    }
}
