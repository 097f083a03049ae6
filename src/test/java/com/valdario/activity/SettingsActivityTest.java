/*
 * Tests the settings screen for each particle mode: which preference keys appear, which wallpaper
 * service stays enabled, the rows added in code, back navigation to the preview, the unlock
 * receiver after a recreate, and the types of the saved defaults. ModeSettings swaps in the
 * particles_mode string through a static field that is read when resources are first built. open()
 * resets all four services to their default state before each run, so one mode's enabling and
 * disabling does not carry into the next.
 */
package com.valdario.activity;

import android.app.Application;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.service.wallpaper.WallpaperService;

import com.valdario.LiveWallpaperApplication;
import com.valdario.R;
import com.valdario.TestStrings;
import com.valdario.engine.GIFCleanSoundWallpaperActivity;
import com.valdario.engine.GIFCleanWallpaperActivity;
import com.valdario.engine.GifDropsSoundWallpaperActivity;
import com.valdario.engine.GifDropsWallpaperActivity;
import com.valdario.preferences.MoreAppsPreference;
import com.valdario.preferences.NativePreference;
import com.valdario.preferences.PrivacyPolicyPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One wallpaper service per mode; open() checks the enabled state of each.
     */
    private static final Class<?>[] SERVICES = {GIFCleanWallpaperActivity.class, GifDropsWallpaperActivity.class,
            GIFCleanSoundWallpaperActivity.class, GifDropsSoundWallpaperActivity.class};

    /** Settings with particles_mode set to {@link #mode}. */
    public static class ModeSettings extends SettingsActivity {
        /**
         * Static because Robolectric creates the activity instance itself, so it must be set
         * before buildActivity.
         */
        static String mode;
        /**
         * Built once per instance, so the mode read during onCreate stays fixed.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                resources = TestStrings.with(super.getResources(), R.string.particles_mode, mode);
            }
            return resources;
        }
    }

    /**
     * Walks the tree depth first and collects leaf keys, skipping the policy, more-apps and native
     * rows added in code, so only the setting keys are compared.
     */
    private static void collectKeys(PreferenceGroup group, TreeSet<String> keys) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // A group adds only its children's keys, never its own.
            if (preference instanceof PreferenceGroup) {
                collectKeys((PreferenceGroup) preference, keys);
            } else if (!(preference instanceof PrivacyPolicyPreference || preference instanceof MoreAppsPreference
                    || preference instanceof NativePreference)) {
                keys.add(preference.getKey());
            }
        }
    }

    /** Opens Settings in the mode, checks that only its service is enabled and returns the keys shown. */
    private String open(String mode, Class<?> service) {
        PackageManager pm = app.getPackageManager();
        for (Class<?> each : SERVICES) {
            // as installed: the mode is fixed per build
            pm.setComponentEnabledSetting(new ComponentName(app, each), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        }
        ModeSettings.mode = mode;
        SettingsActivity activity = Robolectric.buildActivity(ModeSettings.class).setup().get();
        for (Class<?> each : SERVICES) {
            int state = pm.getComponentEnabledSetting(new ComponentName(app, each));
            // Only the mode's own service may be anything other than disabled; for example, in
            // GIF_DROPS only GifDropsWallpaperActivity is not disabled.
            assertEquals(each.getSimpleName(), each == service, state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        }
        TreeSet<String> keys = new TreeSet<>();
        collectKeys(activity.getPreferenceScreen(), keys);
        // TreeSet keeps the keys in String order, so the capitalised Raindrops sorts before the
        // lowercase keys.
        return String.join(" ", keys);
    }

    @Test
    public void shippedModeShowsItsScreenWithTheRowsAddedAndBackOpensThePreview() {
        // No mode override here, so the mode comes from the shipped string resource and shows the
        // drops-and-sound keys.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TreeSet<String> keys = new TreeSet<>();
        collectKeys(activity.getPreferenceScreen(), keys);
        assertEquals("Raindrops optionBackground optionRainDropsDensity optionRainDropsSpeed optionSettings optionSound"
                + " soundEnabled volume", String.join(" ", keys));
        assertTrue(((PreferenceCategory) activity.findPreference("privacyPolicy")).getPreference(0) instanceof PrivacyPolicyPreference);
        assertTrue(((PreferenceCategory) activity.findPreference("recommended")).getPreference(0) instanceof MoreAppsPreference);
        assertNotNull(activity.findPreference("nativeAdPreference"));

        activity.onBackPressed();
        // Runs posted work before the started intent is read.
        shadowOf(app.getMainLooper()).idle();
        assertEquals(new ComponentName(app, GifDropsSoundWallpaperActivity.class), shadowOf(app).getNextStartedActivity()
                .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedSettingsLeavesOneUnlockReceiver() {
        // recreate() destroys and rebuilds the activity, so a receiver left behind by the first
        // instance would make the count 2.
        Robolectric.buildActivity(SettingsActivity.class).setup().recreate();
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(each -> each.getIntentFilter().hasAction(app.getPackageName() + "custom_intent_action")).count());
    }

    @Test
    public void eachModeShowsTheKeysItsServiceReadsAndLeavesOnlyThatServiceEnabled() {
        assertEquals("optionBackground", open("GIF_CLEAN", GIFCleanWallpaperActivity.class));
        assertEquals("Raindrops optionBackground optionRainDropsDensity optionRainDropsSpeed optionSettings",
                open("GIF_DROPS", GifDropsWallpaperActivity.class));
        assertEquals("optionBackground optionSettings optionSound soundEnabled volume",
                open("GIF_CLEAN_SOUND", GIFCleanSoundWallpaperActivity.class));

        // Removing sound_2 from the static map drops optionSound, leaving soundEnabled and volume;
        // the change lasts for the later GIF_DROPS_SOUND open in this test.
        LiveWallpaperApplication.mapOfSounds.remove("sound_2");
        assertEquals("optionBackground optionSettings soundEnabled volume",
                open("GIF_CLEAN_SOUND", GIFCleanSoundWallpaperActivity.class));
        assertEquals("Raindrops optionBackground optionRainDropsDensity optionRainDropsSpeed optionSettings soundEnabled volume",
                open("GIF_DROPS_SOUND", GifDropsSoundWallpaperActivity.class));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savedDefaultsHaveTheTypesTheServicesReadThemAs() {
        // Makes every media source report a 1000 ms duration to the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.buildActivity(SettingsActivity.class).setup();
        Map<String, ?> saved = app.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, 0).getAll();
        for (String key : Arrays.asList("Raindrops", "soundEnabled", "optionSettings")) {
            // The booleans must be stored as Boolean, and density and speed as the string normal,
            // matching the types the services read.
            assertEquals(key, Boolean.TRUE, saved.get(key));
        }
        assertEquals("normal", saved.get("optionRainDropsDensity"));
        assertEquals("normal", saved.get("optionRainDropsSpeed"));
        for (Class<?> service : SERVICES) {
            // Creating each engine after the defaults are saved would throw ClassCastException if
            // a stored default had a different type from the one the service reads.
            assertNotNull(((WallpaperService) Robolectric.setupService((Class<? extends Service>) service)).onCreateEngine());
        }
    }
}
