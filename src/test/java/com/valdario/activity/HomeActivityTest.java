/*
 * Tests the home screen: the loading counter, the unlock alarm, the intent each row sends, the
 * interstitial fallback, the native and banner ads, and the hiding of rows whose id string is
 * empty. Time moves only through idleFor on the main looper, so the activity's delays run in a
 * fixed order instead of being waited for.
 */
package com.valdario.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.valdario.R;
import com.valdario.TestStrings;
import com.valdario.engine.GifDropsSoundWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void idleFor(long millis) {
        // Advances the main looper clock and runs every task due within that span.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void loadingCountsToAHundredThenGoesAwayAfterTheAppOpenAd() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView progress = activity.findViewById(R.id.progres);
        // The counter reaches 50 at 5 s and 100 at 10 s.
        idleFor(5000);
        assertEquals("50/100%", progress.getText().toString());

        idleFor(5000);
        assertEquals("100/100%", progress.getText().toString());
        // The loading view is still attached at the moment the count reaches 100.
        assertNotNull(activity.findViewById(R.id.progres));

        // the app-open ad is shown a second after the count, and the screen goes when it is done
        idleFor(1000);
        assertNull(activity.findViewById(R.id.progres));
    }

    @Test
    public void firstRunArmsTheUnlockAlarmOnce() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());

        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.getScheduledAlarms().get(0).operation);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Zero shows the second start did not arm the alarm again.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    private Intent click(HomeActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted before the started intent is read.
        idleFor(100);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachRowSendsItsIntent() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drops intents started during setup, so each click reads only its own.
        shadowOf(app).clearNextStartedActivities();

        assertEquals(SettingsActivity.class.getName(), click(activity, R.id.themeR).getComponent().getClassName());
        Intent preview = click(activity, R.id.setT);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(app, GifDropsSoundWallpaperActivity.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Rate opens the market details page for the app's own package; share wraps an https store
        // link in a chooser.
        assertEquals("market://details?id=com.valdario", click(activity, R.id.rateLabelT).getDataString());
        Intent share = click(activity, R.id.shareLabelT);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.valdario",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://search?q=pub:Example Publisher", click(activity, R.id.moreLabelT).getDataString());
        assertEquals("https://www.facebook.com/example", click(activity, R.id.faceLabelT).getDataString());
        assertEquals("https://plus.google.com/communities/example", click(activity, R.id.googleLabelT).getDataString());
        assertEquals("twitter://user?screen_name=example", click(activity, R.id.twitterLabelT).getDataString());
        assertEquals("http://instagram.com/example", click(activity, R.id.instagramLabelT).getDataString());
        assertEquals("https://example.com/privacy", click(activity, R.id.txtPrivacyPolicy).getDataString());
    }

    @Test
    public void anInterstitialThatFailsToShowStillOpensThePreview() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Gives the interstitial time to load, so interstitialAd is set before its callback is
        // used.
        idleFor(100);
        shadowOf(app).clearNextStartedActivities();
        // Calling the callback directly simulates a failed show; the ad must be cleared and the
        // preview still opened.
        activity.interstitialAd.getFullScreenContentCallback().onAdFailedToShowFullScreenContent(new AdError());
        assertNull(activity.interstitialAd);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void nativeAdAndBannerAreShown() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The placeholder is visible at once; after 2 s the loaded native ad fills
        // nativeContainer.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nativeI).getVisibility());
        idleFor(2000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nativeContainer).getVisibility());
        assertEquals("Test native ad", ((TextView) activity.findViewById(R.id.nativeTitle)).getText().toString());
        // The banner is added in code as the first child of its container.
        assertTrue(((ViewGroup) activity.findViewById(R.id.Baner)).getChildAt(0) instanceof AdView);
    }

    /** Home with the Facebook page and channel and the Twitter name left empty. */
    public static class HiddenRowsHome extends HomeActivity {
        /**
         * Cached so every getResources call returns the same overriding Resources.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                // An empty Facebook page and channel hide the Facebook row; an empty Twitter name
                // hides the Twitter row and its spacer.
                resources = TestStrings.with(super.getResources(), R.string.faceID, "", R.string.faceChannel, "",
                        R.string.twitterUserName, "");
            }
            return resources;
        }
    }

    @Test
    public void rowsWithAnEmptyIdAreHiddenAndTheirSpaceGoesToTheGap() {
        HomeActivity activity = Robolectric.buildActivity(HiddenRowsHome.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.faceLabelT).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.twitterLabelT).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.twitterLabelTSpace).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.googleLabelT).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.instagramLabelT).getVisibility());
        // the first hidden row adds no weight, each further one 10
        assertEquals(10f, ((LinearLayout.LayoutParams) activity.findViewById(R.id.emptySpace).getLayoutParams()).weight, 0f);
    }
}
