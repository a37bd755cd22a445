// Stand-in for the Google Mobile Ads SDK's RewardedAd (com.google.android.gms.ads.rewarded), written
// from its callers in com.game.android.ads.admob.consent. Every load succeeds on the main thread;
// show() draws nothing and runs the callbacks as a real ad does when watched to the end: b() (shown),
// a() (impression), the reward, c() (dismissed). An ad shows only once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    /** Error code of a show that fails because the ad was already shown. */
    private static final int AD_REUSED = 1;

    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(AD_REUSED));
            }
            return;
        }
        shown = true;
        // All callbacks and the reward run inside show() before it returns; the SDK calls them
        // later, while the ad plays and when it closes.
        if (callback != null) {
            callback.b();
            callback.a();
        }
        rewardListener.onUserEarnedReward(new RewardItem() {
        });
        if (callback != null) {
            callback.c();
        }
    }
}
