/*
 * Keeps at most one loaded app-open ad and the activity last started or resumed, and shows the ad
 * over that activity when the process starts. The constructor hooks activity callbacks and process
 * lifecycle events, then starts the first load. fetchAd's callback fills or clears appOpenAd,
 * showAdIfAvailable uses it up, and dismissal or show failure clears it and loads the next one.
 * appOpenAd, isShowingAd and currentActivity are shared by the load callback, the show path and
 * the activity callbacks.
 */
package com.valdario.helpers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.valdario.R;

/**
 * Loads an app-open ad and shows it when the app comes to the foreground (ON_START of the
 * process, delivered through AppOpenManager_LifecycleAdapter) or when asked. The caller is always
 * called back once the ad is done, or at once when none is loaded.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Runs once the show attempt ends, whether the ad appeared, failed to show or was skipped.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    private final Application application;
    /**
     * Null until a load succeeds, after a failed load and after each shown ad; isAdAvailable reads
     * only this.
     */
    private AppOpenAd appOpenAd;
    /**
     * True from show() until the dismissal or failure callback, so an ON_START during the ad does
     * not show it twice.
     */
    private boolean isShowingAd;
    /**
     * Set on start and resume, and cleared only when that same activity is destroyed; the ad needs
     * it as its host.
     */
    private Activity currentActivity;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // The load finishes asynchronously, so an ad may or may not be ready by the first
        // ON_START.
        fetchAd();
    }

    private void fetchAd() {
        // The ad unit id comes from a string resource; each call makes a fresh request whose
        // result replaces appOpenAd whenever it arrives.
        AppOpenAd.load(application, application.getString(R.string.admob_app_open), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        appOpenAd = null;
                    }
                });
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable(@NonNull OnShowAdCompleteListener listener) {
        // Skips the ad if one is already up, none is loaded or no activity can host it; for
        // example, a loaded ad with every activity destroyed runs the listener and keeps the ad.
        if (isShowingAd || !isAdAvailable() || currentActivity == null) {
            listener.onShowAdComplete();
            // Reloads only when nothing is loaded, so an ad skipped for being busy or hostless
            // waits for the next call.
            if (!isAdAvailable()) {
                fetchAd();
            }
            return;
        }
        // Set before show() so that dismissal and show failure both end in done().
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                done();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                done();
            }

            private void done() {
                // A shown ad can not be shown again: the next one is loaded for the next start.
                appOpenAd = null;
                isShowingAd = false;
                listener.onShowAdComplete();
                fetchAd();
            }
        });
        // Marked before show() so a call made during the show is refused.
        isShowingAd = true;
        appOpenAd.show(currentActivity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable(() -> {
        });
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only the recorded activity clears the reference; destroying an older activity leaves the
        // newer current one in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
