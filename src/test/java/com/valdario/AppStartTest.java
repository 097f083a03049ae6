/*
 * Robolectric tests of what the application sets up at start. They cover the single preferences
 * file shared by home and the four wallpaper services, the gif and sound lists, which backgrounds
 * start locked, the app-open ad, the next background to unlock and the more-apps link. State is
 * read through prefs() and lockedBackgrounds(), which rely on HomeActivity.SHARED_PREFS_NAME and
 * on keys made of BGD_PREFIX plus a gif number.
 */
package com.valdario;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.valdario.activity.AgePickerActivity;
import com.valdario.activity.HomeActivity;
import com.valdario.engine.GIFCleanSoundWallpaperActivity;
import com.valdario.engine.GIFCleanWallpaperActivity;
import com.valdario.engine.GifDropsSoundWallpaperActivity;
import com.valdario.engine.GifDropsWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Lists the locked gif numbers in ascending order, for example "456" when gifs 4, 5 and 6 are
     * flagged true; a missing key counts as unlocked.
     */
    private String lockedBackgrounds() {
        StringBuilder locked = new StringBuilder();
        for (int gif = 1; gif <= 6; gif++) {
            if (prefs().getBoolean(LiveWallpaperApplication.BGD_PREFIX + gif, false)) {
                locked.append(gif);
            }
        }
        return locked.toString();
    }

    @Test
    public void startSharesOnePreferencesFileFindsTheRawFilesAndLocksTheLastBackgrounds() {
        String name = HomeActivity.SHARED_PREFS_NAME;
        assertNotNull(name);
        // All four wallpaper services must name the same file as home, so settings saved in one
        // are read by the others.
        assertEquals(Arrays.asList(name, name, name, name), Arrays.asList(GIFCleanWallpaperActivity.SHARED_PREFS_NAME,
                GIFCleanSoundWallpaperActivity.SHARED_PREFS_NAME, GifDropsWallpaperActivity.SHARED_PREFS_NAME,
                GifDropsSoundWallpaperActivity.SHARED_PREFS_NAME));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), LiveWallpaperApplication.listOfGifs);
        assertEquals(new HashSet<>(Arrays.asList("sound_1", "sound_2")), LiveWallpaperApplication.mapOfSounds.keySet());
        // With the default configuration, the last three of the six gifs start locked.
        assertEquals("456", lockedBackgrounds());
    }

    @Test
    public void appOpenAdIsShownWhenTheProcessComesToTheForeground() {
        // Runs the queued main-looper work so the load started in the constructor completes before
        // the field is read.
        shadowOf(app.getMainLooper()).idle();
        Object loaded = ReflectionHelpers.getField(LiveWallpaperApplication.appOpenManager, "appOpenAd");
        assertNotNull(loaded);

        // Installs the process lifecycle provider, so starting an activity delivers ON_START to
        // the manager.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.buildActivity(AgePickerActivity.class).setup();

        // shown on ON_START, then the next one loaded
        assertNotSame(loaded, ReflectionHelpers.getField(LiveWallpaperApplication.appOpenManager, "appOpenAd"));
        assertTrue(LiveWallpaperApplication.appOpenManager.isAdAvailable());
    }

    @Test
    public void storedUnlockCountDecidesWhichBackgroundsStartLockedOnFirstRun() {
        // A stored count of 5 on a cleared file leaves only gif 6 locked, whereas the defaults
        // lock gifs 4 to 6.
        prefs().edit().clear().putInt("Brojac", 5).commit();
        app.onCreate();
        assertEquals("6", lockedBackgrounds());

        // an existing state is kept
        prefs().edit().putInt("Brojac", 1).commit();
        app.onCreate();
        assertEquals("6", lockedBackgrounds());
    }

    /** With more notifications configured than gifs, half of the gifs start locked. */
    public static class EightNotificationsApp extends LiveWallpaperApplication {
        @Override
        public Resources getResources() {
            return TestStrings.with(super.getResources(), R.string.number_of_notifications, "8");
        }
    }

    @Test
    @org.robolectric.annotation.Config(application = EightNotificationsApp.class)
    public void withFewerGifsThanNotificationsHalfStartLocked() {
        // The configured 8 is replaced by 3, half of the six gifs.
        assertEquals(3, LiveWallpaperApplication.NUM_OF_NOTIFICATIONS);
        assertEquals("456", lockedBackgrounds());
    }

    @Test
    public void nextBackgroundToUnlockIsTheLowestLockedOne() {
        // Trace: the defaults lock 4, 5 and 6, so the lowest is 4; unlocking 4 and 5 leaves 6;
        // unlocking 6 leaves none, and the method returns -1.
        assertEquals(4, LiveWallpaperApplication.nextBackgroundToUnlock(app));
        prefs().edit().putBoolean("backgrounds_4", false).putBoolean("backgrounds_5", false).commit();
        assertEquals(6, LiveWallpaperApplication.nextBackgroundToUnlock(app));
        prefs().edit().putBoolean("backgrounds_6", false).commit();
        assertEquals(-1, LiveWallpaperApplication.nextBackgroundToUnlock(app));
    }

    private String moreAppsUrl(String moreWallpapers) {
        // A wrapper context overrides only the moreWallpapers string, so the application's own
        // resources stay untouched for the other tests.
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return TestStrings.with(super.getResources(), R.string.moreWallpapers, moreWallpapers);
            }
        };
        LiveWallpaperApplication.handleMoreApps(context);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void moreAppsSearchesTheStoreForThePublisherOfAnyKindOfLink() {
        // Whether the setting is a bare name, a developer page or a store search link, the
        // publisher name is pulled out and put into a market search.
        assertEquals("market://search?q=pub:Example Publisher", moreAppsUrl("Example Publisher"));
        assertEquals("market://search?q=pub:Some Dev",
                moreAppsUrl("https://play.google.com/store/apps/developer?id=Some Dev"));
        assertEquals("market://search?q=pub:Other Dev",
                moreAppsUrl("https://play.google.com/store/search?q=pub:Other Dev"));
    }

    /** Lets only a browser open web pages, as on a device without the store app. */
    public static void browserOnly(Context context, String url) {
        // With activity checking on, starting an intent that nothing resolves throws, so the
        // market link fails and only the registered browser can open the web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    @Test
    public void moreAppsFallsBackToTheWebStoreWithoutTheStoreApp() {
        // The expected URL names the publisher from the default moreWallpapers value.
        String web = "http://play.google.com/store/search?q=pub:Example Publisher";
        browserOnly(app, web);
        LiveWallpaperApplication.handleMoreApps(app);
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
