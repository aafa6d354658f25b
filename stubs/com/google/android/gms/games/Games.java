/*
 * Stand-in for Play Games, a sign-in service that is not served: nothing signs in here, so an
 * achievement is only written to the log.
 */
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final Achievements Achievements = new Achievements();

    public static class Achievements {
        public void unlock(GoogleApiClient client, String id) {
            Log.d("Games", "achievement unlocked: " + id);
        }
    }
}
