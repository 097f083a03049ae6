/*
 * Checks three helpers under Robolectric: AdMobPrimitivesHelper's shared INSTANCE, which loads and
 * shows interstitial, banner and rewarded video ads; the notification check; and bitmap scaling.
 * Each ad load or show is followed by idle(), so work posted to the main looper runs before its
 * result is asserted. Interstitial closes reach the showing screen through InterstitialCallback
 * and are written to the shared calls list. A separate test checks the helper keeps no strong
 * reference to the context that loaded an interstitial. The scaling test pins the size rule of
 * scaleBitmapToDimension with worked examples.
 */
package com.valdario.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Names of the callbacks in the order they fired; AdActivity's static field points at it
     * because Robolectric creates the activity itself.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Public and static so Robolectric can create it, and implements InterstitialCallback so the
     * helper can report a closed interstitial to it.
     */
    public static class AdActivity extends Activity implements AdMobPrimitivesHelper.InterstitialCallback {
        static List<String> calls;

        @Override
        public void onInterstitialClosed() {
            calls.add("closed");
        }
    }

    /** A screen that takes the interstitial's close, as AdActivity does. */
    static class ClosingScreen extends ContextWrapper implements AdMobPrimitivesHelper.InterstitialCallback {
        ClosingScreen(Context base) {
            super(base);
        }

        @Override
        public void onInterstitialClosed() {
        }
    }

    private void idle() {
        // Runs every task waiting on the main looper without moving the clock.
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void adHelperLoadsAndShowsThroughTheAdsSdk() {
        // Set before the activity is built, because the callback writes through this static field.
        AdActivity.calls = calls;
        Activity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        AdMobPrimitivesHelper.INSTANCE.loadInterstitial(activity, "interstitial");
        idle();
        assertTrue(AdMobPrimitivesHelper.INSTANCE.isInterstitialReady());
        AdMobPrimitivesHelper.INSTANCE.showInterstitial(activity, "interstitial");
        idle();
        assertEquals(List.of("closed"), calls);
        // The helper is ready again once the looper goes idle after the close, so another
        // interstitial was in place.
        assertTrue(AdMobPrimitivesHelper.INSTANCE.isInterstitialReady());

        // Robolectric's activity contexts hold no display, which the banner size asks for
        RelativeLayout holder = new RelativeLayout(activity.createDisplayContext(activity.getWindowManager().getDefaultDisplay()));
        // The holder starts with height 0; the helper sets its height to fit the banner.
        holder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        AdMobPrimitivesHelper.INSTANCE.loadBannerInContainer(holder, "banner");
        idle();
        assertTrue(holder.getChildAt(0) instanceof AdView);
        // The banner height is 50 dp in pixels, for example 50 at density 1 or 100 at density 2.
        assertEquals(Math.round(50 * app.getResources().getDisplayMetrics().density), holder.getLayoutParams().height);

        AdMobPrimitivesHelper.VideoRewardCallback reward = new AdMobPrimitivesHelper.VideoRewardCallback() {
            @Override
            public void onWatchedVideoAdDismissed() {
                calls.add("rewarded");
            }

            @Override
            public void onVideoRewardNotReady() {
                calls.add("not ready");
            }
        };
        // Showing before any load reports "not ready" to the callback.
        AdMobPrimitivesHelper.INSTANCE.showVideoReward(activity, reward);
        // Loading with the unit id "0" leaves no video available afterwards.
        AdMobPrimitivesHelper.INSTANCE.loadVideoReward(activity, "0", reward);
        idle();
        assertFalse(AdMobPrimitivesHelper.INSTANCE.isVideoRewardAvailable());
        // the screen that shows the video is told, whatever callback the load was given
        AdMobPrimitivesHelper.INSTANCE.loadVideoReward(activity, "rewarded", null);
        idle();
        AdMobPrimitivesHelper.INSTANCE.showVideoReward(activity, reward);
        idle();
        // The order shows the interstitial close, then the early show attempt, then the dismissal
        // after the second load.
        assertEquals(List.of("closed", "not ready", "rewarded"), calls);
    }

    /**
     * The screen is held only by a local variable, so once this method returns no stack frame
     * keeps it.
     */
    private WeakReference<Context> loadFromAScreenThatThenGoes() {
        Context screen = new ClosingScreen(app);
        AdMobPrimitivesHelper.INSTANCE.loadInterstitial(screen, "interstitial");
        idle();
        return new WeakReference<>(screen);
    }

    @Test
    public void theAdHelperKeepsNoScreenThatLoadedAnInterstitial() throws InterruptedException {
        WeakReference<Context> screen = loadFromAScreenThatThenGoes();
        assertTrue(AdMobPrimitivesHelper.INSTANCE.isInterstitialReady());
        // Asks for up to 20 collections with 10 ms pauses and stops early once the reference
        // clears; System.gc is only a request, so one call may not be enough.
        for (int i = 0; i < 20 && screen.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(screen.get());
    }

    @Test
    public void notificationsAreEnabledOnlyWithThePermissionAndTheAppSetting() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A denied POST_NOTIFICATIONS permission is enough for a false result.
        assertFalse(NotificationHelperKt.areNotificationEnabled(app, manager));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(NotificationHelperKt.areNotificationEnabled(app, manager));
        shadowOf(manager).setNotificationsEnabled(false);
        // With the permission granted, notifications switched off in the manager still give false,
        // so both conditions are needed.
        assertFalse(NotificationHelperKt.areNotificationEnabled(app, manager));
    }

    /**
     * Scales a blank bitmap of the given size against 512 and 256 and returns the result as "WxH".
     */
    private static String scaled(int width, int height) {
        Bitmap bitmap = ScalingPhotosHelper.scaleBitmapToDimension(
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), 512, 256);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void picturesScaleByTheirShapeAgainstTheWidth() {
        assertEquals("512x512", scaled(100, 100));   // square: to the width
        assertEquals("512x128", scaled(1024, 256));  // wider, as high: to the width
        assertEquals("300x256", scaled(300, 256));   // narrower, as high: kept
        assertEquals("437x512", scaled(512, 600));   // as wide, higher: height to the width
        assertEquals("512x200", scaled(512, 200));   // as wide, lower: kept
        assertEquals("512x256", scaled(1024, 512));  // otherwise the larger side is brought to the width
        // Here the height is the larger side: 600 becomes 512 and the width 200 × 512 / 600 ≈
        // 170.7 becomes 171. Likewise 341.3 becomes 341 and 436.9 becomes 437, so widths are
        // rounded to the nearest whole number, not truncated.
        assertEquals("171x512", scaled(200, 600));
        assertEquals("341x512", scaled(160, 240));
    }
}
