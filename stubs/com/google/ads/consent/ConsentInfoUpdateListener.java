// Stand-in for Google's consent SDK ConsentInfoUpdateListener (com.google.ads.consent), written from
// its callers in com.game.android.ads.admob.consent (ConsentAdMobAdapter).
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
