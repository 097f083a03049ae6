/*
 * Stand-in for the Google Mobile Ads SDK, which no public registry serves (stubs/, see README):
 * only the members this project calls. Loads answer on the main looper with a loaded ad.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** Showing grants the reward between shown and dismissed. */
public class RewardedAd extends FullScreenAdStandIn {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        post(() -> callback.onAdLoaded(new RewardedAd()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Always rewarded; the SDK requires enough watching.
        showThen(() -> listener.onUserEarnedReward(new RewardItem()));
    }
}
