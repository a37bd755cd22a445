// Stand-in for Play Games' achievements calls, under the name the code uses
// (com.google.android.gms.games.a_2.i), written from its callers in
// com.b.a.social.playgames.PlayGamesService: a(client, id, value) reports an achievement's progress,
// kept in the client's memory (progress never goes back); a(client) gives the intent of the
// achievements screen, which no activity of the stand-in answers, so nothing is shown.
package com.google.android.gms.games.a_2;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class i {
    private static final String ACTION_SHOW_ACHIEVEMENTS = "stand-in.games.SHOW_ACHIEVEMENTS";

    private i() {
    }

    public static void a(GoogleApiClient client, String achievementId, int value) {
        if (!client.isConnected()) {
            // Nothing reaches a disconnected client.
            return;
        }
        Integer reached = client.getAchievements().get(achievementId);
        if (reached == null || value > reached) {
            client.getAchievements().put(achievementId, value);
        }
    }

    public static Intent a(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }
}
