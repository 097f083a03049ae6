package com.valdario.helpers

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.lang.ref.WeakReference

/**
 * Process-wide holder for one interstitial, one rewarded ad and the banner helpers. All state is
 * shared by every Activity that calls in.
 */
object AdMobPrimitivesHelper {

    /* INTERSTITIALS */
    internal var TAG = "AdMobPrimitivesHelper"
    /**
     * Non-null only between a successful load and the next dismiss, show failure or reload.
     * isInterstitialReady reads only this.
     */
    internal var mInterstitialAd: InterstitialAd? = null
    /**
     * Holds the last Activity that implemented InterstitialCallback weakly, so it never outlives
     * that Activity.
     */
    private var interstitialCallback: WeakReference<InterstitialCallback>? = null

    interface InterstitialCallback {
        fun onInterstitialClosed()
    }

    fun loadInterstitial(context: Context, placementID: String) {

        // Has our app registered a callback from the Activity?
        if (context is InterstitialCallback) this.interstitialCallback = WeakReference(context)
        // The ad and its reloads keep the application, not the Activity that asked.
        val appContext = context.applicationContext

        // Cleared before loading, so an ad still held is dropped and isInterstitialReady reports
        // false until the new load succeeds.
        mInterstitialAd = null

        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(appContext, placementID, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, adError.toString())
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(TAG, "Ad was loaded")
                mInterstitialAd = interstitialAd

                mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                    override fun onAdClicked() {
                        // Called when a click is recorded for an ad.
                        Log.d(TAG, "Ad was clicked.")
                    }

                    override fun onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Log.d(TAG, "Ad dismissed fullscreen content.")
                        // The application context is reused for every reload in this chain, even
                        // after showInterstitial passes a newer Activity.
                        closeAndLoadInterstitialAgain(appContext, placementID) // We are done here, so let's dismiss
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when ad fails to show.
                        Log.e(TAG, "Ad failed to show fullscreen content.")
                        // A failed show is treated like a dismiss: the caller's close callback
                        // fires and a fresh load starts.
                        closeAndLoadInterstitialAgain(appContext, placementID) // We are done here, so let's close
                    }

                    override fun onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d(TAG, "Ad recorded an impression.")
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d(TAG, "Ad showed fullscreen content.")
                    }
                }

            }
        })
    }

    /**
     * Fires the callback before reloading, because loadInterstitial may replace
     * interstitialCallback with the context it is given.
     */
    fun closeAndLoadInterstitialAgain(context: Context, placementID: String) {
        // Trigger callback, we are done with the interstitial!
        interstitialCallback?.get()?.onInterstitialClosed()
        // Load another one
        loadInterstitial(context, placementID)
    }

    fun showInterstitial(activity: Activity, placementID: String) {

        // The showing Activity takes the close, or nobody when it has no callback
        this.interstitialCallback = WeakReference<InterstitialCallback>(activity as? InterstitialCallback)

        // Only show interstitial if we have one
        if (isInterstitialReady()) {
            mInterstitialAd?.show(activity)
        } else {
            // With no ad ready, the callback still fires at once, so the caller continues its flow
            // as though an ad had closed. A load is also started.
            closeAndLoadInterstitialAgain(activity, placementID) // We are done here, so let's dismiss
        }
    }

    fun isInterstitialReady(): Boolean {
        return mInterstitialAd != null
    }
    /* END INTERSTITIALS */


    /* BANNER ADS */
    fun loadBannerInContainer(bannerHolder: RelativeLayout, bannerPlacement: String) {

        // A container that already holds a child is only resumed, so repeated calls never stack
        // several AdViews.
        if (bannerHolder.childCount == 0) {

            getBannerAdSize(bannerHolder)?.let {
                if (it.getHeightInPixels(bannerHolder.context) > 0) {
                    // The container height is preset to the adaptive banner height, so the layout
                    // does not jump when the ad arrives. A zero height is skipped.
                    bannerHolder.layoutParams.height = it.getHeightInPixels(bannerHolder.context)
                }
            }

            // Create a new Banner
            val adView = AdView(bannerHolder.context)
            // Set placement ID
            adView.adUnitId = bannerPlacement
            // Calculate size
            getBannerAdSize(bannerHolder)?.let {
                adView.setAdSize(it)
            }



            // Create & load an ad request
            val adRequest = AdRequest.Builder().build()
            // The listener is attached after loadAd, so it could miss an onAdLoaded that fires
            // before it is set.
            adView.loadAd(adRequest)

            // Add banner to the container
            bannerHolder.addView(adView)

            adView.adListener = object: AdListener() {
                override fun onAdLoaded() {
                    // Posted so the slide-in runs after layout, when bannerView.height has a
                    // measured value.
                    adView.post {
                        animateBannerSlideIn(bannerHolder)
                    }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {}
            }
        } else {
            resumeBanner(bannerHolder)
        }
    }

    // Calculate banner ad size
    private fun getBannerAdSize(view: RelativeLayout?): AdSize? {
        view?.let {
            val outMetrics = DisplayMetrics()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30+ display may be null. outMetrics then stays at default values with
                // density 0, and the width division no longer gives a finite dp width.
                val display: Display? = view.context?.display
                display?.getRealMetrics(outMetrics)
            } else {
                @Suppress("DEPRECATION")
                val windowManager = view.context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay.getMetrics(outMetrics)
            }

            val density = outMetrics.density

            // Width in px comes from the container. Before layout it is 0, and the full display
            // width is used instead.
            var adWidthPixels = view.width.toFloat()

            // If the ad hasn't been laid out, fallback to default screen width
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }

            // The adaptive size API takes dp. For example, 1080 px at density 2.625 gives 411 dp.
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(view.context, adWidth)
        }

        return null
    }

    internal fun animateBannerSlideIn(bannerContainer: RelativeLayout) {
        // Animate if banner actually loads
        if (bannerContainer.childCount > 0) {
            if (bannerContainer.getChildAt(0) is AdView) {
                // Animates the AdView from height 0 up to its measured height, overriding its
                // layoutParams height on every frame.
                val prevHeight = 0
                val bannerView = bannerContainer.getChildAt(0) as AdView
                val currentHeight = bannerView.height
                val slideAnim = ValueAnimator.ofInt(prevHeight, currentHeight)
                slideAnim.addUpdateListener {
                    val value = it.animatedValue
                    bannerView.apply {
                        layoutParams.height = value as Int
                        requestLayout()
                    }
                }
                val animSet = AnimatorSet()
                animSet.interpolator = AccelerateDecelerateInterpolator()
                animSet.play(slideAnim)
                animSet.start()
            }
        }
    }

    fun resumeBanner(container: RelativeLayout) {
        // Check if it has a banner first
        if (container.childCount > 0) {
            if (container.getChildAt(0) is AdView) (container.getChildAt(0) as AdView).resume()
        }
    }

    fun pauseBanner(container: RelativeLayout) {
        // Check if it has a banner first
        if (container.childCount > 0) {
            if (container.getChildAt(0) is AdView) (container.getChildAt(0) as AdView).pause()
        }
    }

    /**
     * Views are removed only when the first child is an AdView. This lets a later
     * loadBannerInContainer create a new banner.
     */
    fun destroyBanner(container: RelativeLayout) {
        // Check if it has a banner first
        if (container.childCount > 0) {
            if (container.getChildAt(0) is AdView) {
                (container.getChildAt(0) as AdView).destroy()
                container.removeAllViews()
            }
        }
    }
    /* END BANNER ADS */


    /* VIDEO REWARDS */
    internal var rewardedAd: RewardedAd? = null
    /**
     * Set by the reward listener during show, and read and reset when the ad is dismissed. The
     * dismiss callback fires only when a reward was earned.
     */
    internal var isVideoWatched = false
    /** The screen showing the video, told of its end; set by showVideoReward, cleared at the end. */
    private var showingVideoCallback: VideoRewardCallback? = null

    interface VideoRewardCallback {
        fun onWatchedVideoAdDismissed()
        fun onVideoRewardNotReady()
    }

    /**
     * Skips loading for an empty placement, for "0", or when an ad is already held, so calling
     * again never replaces a loaded ad.
     */
    fun loadVideoReward(context: Context, placementID: String, callback: VideoRewardCallback?) {

        // Dont try to load if no placementID was set
        // or a video is already loaded
        if (placementID.isEmpty()
            || placementID.equals("0", ignoreCase = true)
            || rewardedAd != null
        ) return

        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(context, placementID, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Handle the error.
                adError?.let { Log.d(TAG, it.toString()) }
                rewardedAd = null
            }

            override fun onAdLoaded(ad: RewardedAd) {
                Log.d(TAG, "Reward Video was loaded.")
                rewardedAd = ad

                rewardedAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                    override fun onAdClicked() {
                        // Called when a click is recorded for an ad.
                        Log.d(TAG, "Reward Video was clicked.")
                    }

                    override fun onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Log.d(TAG, "Reward Video dismissed fullscreen content.")
                        rewardedAd = null
                        if (isVideoWatched) {
                            isVideoWatched = false // reset the flag
                            showingVideoCallback?.onWatchedVideoAdDismissed() // trigger callback
                        }
                        showingVideoCallback = null
                        // The dismiss path reloads automatically. The show-failure path below does
                        // not, so the caller must call loadVideoReward again.
                        loadVideoReward(context, placementID, callback) // load a new one
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when ad fails to show.
                        Log.e(TAG, "Reward Video failed to show fullscreen content.")
                        rewardedAd = null
                        showingVideoCallback?.onVideoRewardNotReady() // trigger callback
                        showingVideoCallback = null
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d(TAG, "Ad showed fullscreen content.")
                    }
                }
            }
        })
    }


    fun isVideoRewardAvailable(): Boolean {
        return rewardedAd != null
    }

    /**
     * With no loaded ad, onVideoRewardNotReady is reported immediately and no load is started.
     */
    fun showVideoReward(activity: Activity, callback: VideoRewardCallback) {
        rewardedAd?.let { ad ->
            showingVideoCallback = callback
            ad.show(activity) { _ ->
                Log.d(TAG, "User earned the reward.")
                isVideoWatched = true
            }
        } ?: run {
            Log.d(TAG, "The rewarded ad wasn't ready yet.")
            callback.onVideoRewardNotReady()
        }
    }

    /* END VIDEO REWARDS */
}
