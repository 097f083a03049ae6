/*
 * Stand-in for the Google Mobile Ads SDK, which no public registry serves (stubs/, see README):
 * only the members this project calls. Loads answer on the main looper with a loaded ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in dp; full width and automatic height stand for -1 and -2. */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner keeps the standard 50 dp height at any width. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Unlike the SDK, height here never varies with the device.
        return new AdSize(width, 50);
    }

    public int getHeightInPixels(Context context) {
        int heightDp = height == -2 ? 50 : height;
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
