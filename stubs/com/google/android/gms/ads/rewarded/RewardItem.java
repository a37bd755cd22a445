// Stand-in for the Google Mobile Ads SDK's RewardItem (com.google.android.gms.ads.rewarded),
// written from its callers in com.game.android.ads.admob.consent (RewardedAdapter), which read none
// of its members.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
