/*
 * Stand-in for the Google Mobile Ads SDK, which no public registry serves (stubs/, see README):
 * only the members this project calls. Loads answer on the main looper with a loaded ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        FullScreenAdStandIn.post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }
}
