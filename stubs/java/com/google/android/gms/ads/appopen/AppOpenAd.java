/*
 * Stand-in for the Google Mobile Ads SDK, which no public registry serves (stubs/, see README):
 * only the members this project calls. Loads answer on the main looper with a loaded ad.
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd extends FullScreenAdStandIn {
    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        post(() -> callback.onAdLoaded(new AppOpenAd()));
    }

    public void show(Activity activity) {
        showThen(() -> {
        });
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
