// Stand-in for Play Games' achievements calls, under the name the code uses
// (com.google.android.gms.games.a_2.g), written from its callers in
// com.b.a.social.playgames.PlayGamesService: a(client, id, steps) adds steps to an achievement (the
// game's achievement modifiers hand it the new steps of their stat), kept in the client's memory;
// a(client) gives the intent of the achievements screen, which no activity of the stand-in answers,
// so nothing is shown.
package com.google.android.gms.games.a_2;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class g {
    private static final String ACTION_SHOW_ACHIEVEMENTS = "stand-in.games.SHOW_ACHIEVEMENTS";

    private g() {
    }

    public static void a(GoogleApiClient client, String achievementId, int steps) {
        if (!client.isConnected()) {
            // Nothing reaches a disconnected client.
            return;
        }
        Integer reached = client.getAchievements().get(achievementId);
        // Steps are only summed in the client's memory, never sent to Play Games, and nothing
        // unlocks at a step total.
        client.getAchievements().put(achievementId, (reached == null ? 0 : reached) + steps);
    }

    public static Intent a(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }
}
