/*
 * Stand-in for the Google Mobile Ads SDK, which no public registry serves (stubs/, see README):
 * only the members this project calls. Loads answer on the main looper with a loaded ad.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
