/*
 * Stand-in for the Google Mobile Ads SDK, which no public registry serves (stubs/, see README):
 * only the members this project calls. Loads answer on the main looper with a loaded ad.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** What the interstitial, rewarded and app-open ads share: showing reports shown, then dismissed. */
public abstract class FullScreenAdStandIn {
    private FullScreenContentCallback fullScreenContentCallback;

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    protected void showThen(Runnable whileShown) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        // Dismissed at once; the SDK waits until the user closes the ad.
        post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            whileShown.run();
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
