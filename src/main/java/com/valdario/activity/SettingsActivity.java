/*
 * Builds the live wallpaper's settings screen and shows banner, interstitial and optional native
 * ads around it. onCreate reads the particles_mode string resource to choose one of four wallpaper
 * components and disables the other three. It then binds the preferences to HomeActivity's named
 * store, loads the matching preference XML, adjusts a few entries, registers an unlock receiver
 * and starts ad loading. On back, onBackPressed either shows a loaded interstitial, whose
 * callbacks then open the wallpaper preview and finish, or opens the preview at once.
 * componentToStart carries the chosen component from onCreate to goToLWPPreview, and isBackPressed
 * links onBackPressed to the interstitial callbacks.
 */
package com.valdario.activity;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.valdario.LiveWallpaperApplication;
import com.valdario.R;
import com.valdario.engine.GIFCleanSoundWallpaperActivity;
import com.valdario.engine.GIFCleanWallpaperActivity;
import com.valdario.engine.GifDropsSoundWallpaperActivity;
import com.valdario.engine.GifDropsWallpaperActivity;
import com.valdario.preferences.BackgroundSelection;
import com.valdario.preferences.MoreAppsPreference;
import com.valdario.preferences.NativePreference;
import com.valdario.preferences.PartSelectableList;
import com.valdario.preferences.PrivacyPolicyPreference;

import java.util.Random;

/**
 * Registers itself as the shared-preference listener and as the backgrounds-dialog callback, but
 * both handlers below have empty bodies.
 */
public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, PartSelectableList.IBackgroundsDialogChanges {
    private NativePreference nativeAdPreference;
    private PreferenceScreen mPreferenceScreen;
    private PartSelectableList bgDialog;
    private PrivacyPolicyPreference privacyPolicyPreference;
    private MoreAppsPreference moreAppsPreference;
    private RelativeLayout rlAdViewHolder;
    private BroadcastReceiver mReceiver;
    /**
     * Set in onCreate to the component that matches particles_mode. It stays null when the mode
     * matches none of the four values, and goToLWPPreview then sends that null as the extra.
     */
    private ComponentName componentToStart;
    /**
     * Set only by onBackPressed, just before the interstitial is shown. The ad callbacks read it
     * to choose between opening the preview and finishing, or loading another ad.
     */
    boolean isBackPressed = false;
    /**
     * Holds a loaded ad until it is shown or fails to show. Null means no ad is ready, so
     * onBackPressed goes straight to the preview.
     */
    private InterstitialAd interstitialAd;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_settings);

        PackageManager packageManager = getApplicationContext().getPackageManager();
        // The mode match ignores case. Each branch leaves the chosen component's enabled state as
        // it is and disables the other three variants. DONT_KILL_APP lets the change apply without
        // ending the running process.
        if (getString(R.string.particles_mode).equalsIgnoreCase("GIF_CLEAN")) {
            componentToStart = new ComponentName(getApplicationContext(), GIFCleanWallpaperActivity.class);
            packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GifDropsWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GIFCleanSoundWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GifDropsSoundWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else if (getString(R.string.particles_mode).equalsIgnoreCase("GIF_DROPS")) {
            componentToStart = new ComponentName(getApplicationContext(), GifDropsWallpaperActivity.class);
            packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GIFCleanWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GIFCleanSoundWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GifDropsSoundWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else if (getString(R.string.particles_mode).equalsIgnoreCase("GIF_CLEAN_SOUND")) {
            componentToStart = new ComponentName(getApplicationContext(), GIFCleanSoundWallpaperActivity.class);
            packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GIFCleanWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GifDropsWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GifDropsSoundWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else if (getString(R.string.particles_mode).equalsIgnoreCase("GIF_DROPS_SOUND")) {
            componentToStart = new ComponentName(getApplicationContext(), GifDropsSoundWallpaperActivity.class);
            packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GIFCleanWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GifDropsWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GIFCleanSoundWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }

        rlAdViewHolder = findViewById(R.id.rlAdViewHolder);

        DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give physical size, and the diagonal follows by
        // Pythagoras. For example, 1080x1920 at 480 dpi gives 2.25 by 4.0 inches, so the diagonal
        // is sqrt(21.06), about 4.59. That is under 6, so the screen is locked to portrait.
        double widthInches = (double) metrics.widthPixels / metrics.densityDpi;
        double heightInches = (double) metrics.heightPixels / metrics.densityDpi;
        double screenInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

        // Screens of 6 inches or more keep the default orientation.
        if (screenInches < 6) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SharedPreferences pref = this.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE);
        pref.registerOnSharedPreferenceChangeListener(this);

        // Must run before addPreferencesFromResource so the inflated preferences read and write
        // HomeActivity's named store rather than the default one.
        this.getPreferenceManager().setSharedPreferencesName(
                HomeActivity.SHARED_PREFS_NAME);
        this.getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        if (getString(R.string.particles_mode).equalsIgnoreCase("GIF_CLEAN")) {
            addPreferencesFromResource(R.xml.wp_settings_gif_clean);
        }

        if (getString(R.string.particles_mode).equalsIgnoreCase("GIF_DROPS")) {
            addPreferencesFromResource(R.xml.wp_settings_gif_drops);
        }

        if (getString(R.string.particles_mode).equalsIgnoreCase("GIF_CLEAN_SOUND")) {
            // The multi-sound layout is used only when more than one sound is mapped. A null map,
            // or one with zero or one entry, falls back to the one-sound XML.
            if (LiveWallpaperApplication.mapOfSounds != null && LiveWallpaperApplication.mapOfSounds.size() > 1) {
                addPreferencesFromResource(R.xml.wp_settings_gif_clean_sound);
            } else {
                addPreferencesFromResource(R.xml.wp_settings_gif_clean_one_sound);
            }
        }

        if (getString(R.string.particles_mode).equalsIgnoreCase("GIF_DROPS_SOUND")) {
            if (LiveWallpaperApplication.mapOfSounds != null && LiveWallpaperApplication.mapOfSounds.size() > 1) {
                addPreferencesFromResource(R.xml.wp_settings_gif_drops_sound);
            } else {
                addPreferencesFromResource(R.xml.wp_settings_gif_drops_one_sound);
            }
        }

        mPreferenceScreen = getPreferenceScreen();

        // If the loaded XML has an optionBackground1 entry, it is taken out of the background
        // category.
        PreferenceCategory inlinePrefCat = (PreferenceCategory) findPreference("background");

        BackgroundSelection backSelection = (BackgroundSelection) findPreference("optionBackground1");
        if (backSelection != null)
            inlinePrefCat.removePreference(backSelection);

        // Any withdrawConsent category present is dropped from the screen as a whole.
        PreferenceCategory consentPrefCat = (PreferenceCategory) mPreferenceScreen
                .findPreference("withdrawConsent");
        if (consentPrefCat != null) {
            mPreferenceScreen.removePreference(consentPrefCat);
        }

        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("optionParallax");
        if (checkBoxPreference != null) {
            checkBoxPreference.setTitle(getResources().getString(R.string.optionParallax));
        }

        Preference morePreference = findPreference("more_apps");

        if (morePreference != null) {
            morePreference
                    .setOnPreferenceClickListener(preference -> {
                        LiveWallpaperApplication.handleMoreApps(getApplicationContext());
                        return true;
                    });
        }

        // Every XML loaded above must define optionBackground as a PartSelectableList, because the
        // click listener is attached without a null check. The receiver and onStop later reuse the
        // same bgDialog reference.
        bgDialog = (PartSelectableList) findPreference("optionBackground");
        bgDialog.setOnPreferenceClickListener(preference -> {
            // The dialog's native ad is started only when the nativeBackgroundsList flag is true.
            if (getResources().getBoolean(R.bool.nativeBackgroundsList)) {
                bgDialog.initNativeAd();
            }
            return true;
        });

        // Unlocks a background in the open dialog when a matching broadcast arrives
        IntentFilter intentFilter = new IntentFilter(getPackageName() + LiveWallpaperApplication.CUSTOM_INTENT_ACTION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The broadcast index is 1-based, and a missing extra defaults to 1. For example,
                // an extra of 3 unlocks list position 2, and a missing extra unlocks position 0.
                int bgIndex = intent.getIntExtra(LiveWallpaperApplication.BGD_TO_UNLOCK_INDEX, 1);

                // -1 marks a broadcast that carries nothing to unlock.
                if (bgIndex == -1) {
                    return;
                }
                // A broadcast that arrives while the dialog is closed is dropped, not queued.
                if (bgDialog != null && bgDialog.isShowing()) {
                    bgDialog.unlockBackgroundOnNotificationReceived(bgIndex - 1);
                }
            }
        };
        // From API 33, receivers registered at runtime take an export flag. RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps from reaching this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }

        // Both helpers expect the loaded XML to contain the privacyPolicy and recommended
        // categories.
        setupPrivacyPolicyPreference();
        setupMoreAppsPreference();

        // The banner is created in code, added to the holder, then given a request. Its ad unit
        // comes from a string resource, and onDestroy destroys it.
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getString(R.string.admob_banner));
        rlAdViewHolder.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The native ad preference is added only when the nativeSettings flag is true.
        if (getResources().getBoolean(R.bool.nativeSettings)) {
            addNativeAdPreference();
        }

        // The first interstitial starts loading here, so one may be ready by the time the user
        // presses back.
        initInterstitial();
    }

    /**
     * Loads asynchronously and stores the ad only in onAdLoaded, attaching the full-screen
     * callbacks at that point. The method is called again only from the dismiss callback when the
     * flag is false.
     */
    private void initInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,getString(R.string.admob_interstital), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAdLoaded) {
                        SettingsActivity.this.interstitialAd = interstitialAdLoaded;
                        SettingsActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // A back press that showed the ad skipped super.onBackPressed. The
                                // preview launch and finish here complete that exit instead.
                                if (isBackPressed) {
                                    goToLWPPreview();
                                    finish();
                                }
                                else{
                                    // A dismissal not caused by back pressing loads a fresh ad for
                                    // the next attempt.
                                    initInterstitial();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // The ad is spent; a back press that chose it still opens the
                                // preview and closes.
                                SettingsActivity.this.interstitialAd = null;
                                if (isBackPressed) {
                                    goToLWPPreview();
                                    finish();
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // An interstitial can be shown once, so the reference is cleared
                                // as soon as it appears.
                                SettingsActivity.this.interstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // No retry is scheduled here, so later back presses go straight to the
                        // preview.
                        SettingsActivity.this.interstitialAd = null;
                    }
                }
        );
    }

    /**
     * The null check on the field means repeated calls add the entry only once.
     */
    private void setupPrivacyPolicyPreference() {
        if (privacyPolicyPreference == null) {
            privacyPolicyPreference = new PrivacyPolicyPreference(this);
            privacyPolicyPreference.setKey("privacyPolicyPreference");

            PreferenceCategory privacyPolicyCategory = (PreferenceCategory) mPreferenceScreen
                    .findPreference("privacyPolicy");
            privacyPolicyCategory.addPreference(privacyPolicyPreference);
        }
    }

    /**
     * Follows the same single-add pattern, placing the entry in the recommended category.
     */
    private void setupMoreAppsPreference() {
        if (moreAppsPreference == null) {
            moreAppsPreference = new MoreAppsPreference(this);
            moreAppsPreference.setKey("moreAppsPreference");

            PreferenceCategory recommendedCategory = (PreferenceCategory) mPreferenceScreen
                    .findPreference("recommended");
            recommendedCategory.addPreference(moreAppsPreference);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes an open backgrounds dialog when the screen leaves view, so its window is not left
        // attached to a stopped activity.
        if (bgDialog != null && bgDialog.isShowing()) {
            bgDialog.getDialog().dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the preference manager's store, the same store onCreate bound to
        // HomeActivity.SHARED_PREFS_NAME.
        this.getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        // Pairs with the registration in onCreate, so the receiver stays live across stop and
        // restart of the same instance and goes with it, finishing or recreated.
        unregisterReceiver(mReceiver);
        // The banner goes with the screen.
        mAdView.destroy();

        super.onDestroy();
    }

    /**
     * The preferences save their own values, and this screen takes no action on changes.
     */
    public void onSharedPreferenceChanged(SharedPreferences preferences,
                                          String key) {
    }

    /**
     * No follow-up is needed when the backgrounds dialog closes.
     */
    @Override
    public void onDialogDismissed() {

    }

    @Override
    public void onBackPressed() {
        // nextInt(100) returns 0 to 99, so the setting acts as a percentage. With 30, draws 0 to
        // 29 show the ad, about a 30% chance. With 0 the ad never shows, and with 100 or more it
        // always shows when one is loaded.
        boolean isShowFullscreenAd = getResources().getInteger(R.integer.exitSettingsFrequency) > new Random().nextInt(100);
        if (isShowFullscreenAd && interstitialAd != null) {
            // The flag must be set before show(), because the dismiss and failure callbacks read
            // it.
            isBackPressed = true;
            interstitialAd.show(SettingsActivity.this);
            return;
        }
        // Without an ad, the preview opens first, then the default back handling finishes this
        // activity.
        goToLWPPreview();
        super.onBackPressed();
    }

    /**
     * Asks the system to open the live wallpaper preview for componentToStart. Any failure to
     * start, such as no activity handling the action, is swallowed so the caller still finishes.
     */
    private void goToLWPPreview() {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentToStart);
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Adds the native ad entry at most once, directly on the root screen rather than inside a
     * category. Order 1 sorts it ahead of preferences with higher order values, and its ad loads
     * right after it is attached.
     */
    private void addNativeAdPreference() {
        if (nativeAdPreference == null) {
            nativeAdPreference = new NativePreference(this);
            nativeAdPreference.setKey("nativeAdPreference");
            nativeAdPreference.setOrder(1);
            mPreferenceScreen.addPreference(nativeAdPreference);

            nativeAdPreference.initNativeAd();
        }
    }


}
