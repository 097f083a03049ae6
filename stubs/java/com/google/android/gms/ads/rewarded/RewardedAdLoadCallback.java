/*
 * Stand-in for the Google Mobile Ads SDK, which no public registry serves (stubs/, see README):
 * only the members this project calls. Loads answer on the main looper with a loaded ad.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
