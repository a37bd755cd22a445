// Stand-in for Google's consent SDK ConsentInformation (com.google.ads.consent), written from its
// callers in com.game.android.ads.admob.consent (ConsentAdMobAdapter). It answers that the user is
// in the EEA (e()) with consent status UNKNOWN until the code sets one; the status set is kept in
// the app's shared preferences, as the real SDK keeps it across starts, and f() reads it back.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final String PREFERENCES = "stand-in.consent";
    private static final String STATUS_KEY = "consent_status";

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // A new object per call, unlike the SDK's single shared instance; they agree only because
        // each reads the same preferences.
        return new ConsentInformation(context);
    }

    /** Whether the request comes from the EEA (or from a place unknown): always yes here. */
    public boolean e() {
        return true;
    }

    /** The consent status last set, UNKNOWN before any. */
    public ConsentStatus f() {
        return ConsentStatus.valueOf(preferences.getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString(STATUS_KEY, consentStatus.name()).apply();
    }

    /** Answers on the main thread with the status kept, as a successful update does. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        // The publisher ids are ignored and no server is asked, so onFailedToUpdateConsentInfo is
        // never called.
        final ConsentStatus status = f();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }
}
