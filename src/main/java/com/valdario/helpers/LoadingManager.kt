/*
 * Lays a loading layout over an activity's content view, counts ten seconds while showing a
 * percentage, and then either shows an app-open ad or goes straight to teardown. Each exit path
 * removes the overlay and calls loadingFinished on every registered listener; when an ad is shown,
 * that step is handed to showAdIfAvailable as its callback. initStartInterstitial must run before
 * onPause or onStop, since they read lateinit fields that only it sets.
 */
package com.valdario.helpers

import android.app.Activity
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valdario.LiveWallpaperApplication
import com.valdario.R

class LoadingManager {

    var maxTime: Long = 0
    private var isPaused = false
    private var loaderIv: ImageView? = null
    private lateinit var timer: CountDownTimer
    private lateinit var loadingScreen: View
    private lateinit var progressTv: TextView
    private lateinit var rootView: ViewGroup
    private lateinit var activity: Activity
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs one second after the countdown ends; a finishing or paused activity skips the ad and
     * tears down at once.
     */
    private val showStartInterstitialRunnable = Runnable {
        if (!activity.isFinishing && !isPaused) {
            LiveWallpaperApplication.appOpenManager.showAdIfAvailable {
                rootView.removeView(loadingScreen)
                loadingScreenListeners.forEach {
                    it.loadingFinished()
                }
            }
        } else {
            rootView.removeView(loadingScreen)
            loadingScreenListeners.forEach {
                it.loadingFinished()
            }
        }
    }
    /**
     * A list of loadingScreen listeners.
     */
    private val loadingScreenListeners = ArrayList<LoadingScreenListener>()

    fun addLoadingScreenListener(loadingScreenListener: LoadingScreenListener) {
        loadingScreenListeners.add(loadingScreenListener)
    }

    fun initStartInterstitial(newActivity: Activity) {
        activity = newActivity
        // Inflated with a null parent so it can be added to the content frame by hand below.
        loadingScreen = View.inflate(activity, R.layout.loading, null)
        isPaused = false
        rootView = activity.window.decorView.findViewById(android.R.id.content)
        rootView.addView(loadingScreen)
        // Looked up only after addView, because the progress text lives in the just-added loading
        // layout.
        progressTv = activity.findViewById(R.id.progres)

        maxTime = 10000L
        timer = object: CountDownTimer(maxTime, 100L) {
            override fun onTick(millisUntilFinished: Long) {
                // With 7500 ms left of 10000, this gives (2500 / 10000) * 100 = 25.
                var percentage = (((maxTime - millisUntilFinished).toFloat() / maxTime.toFloat()) * 100).toInt()
                // Under half a second left the text jumps to 100, so a late tick never shows a
                // value such as 96 for 400 ms left.
                var shownPercentage = if (millisUntilFinished < 500L) {
                    100
                } else {
                    percentage
                }
                progressTv.text = "${shownPercentage}/100%"
            }

            override fun onFinish() {
                // An ad is scheduled only when one is ready; otherwise the overlay is dropped
                // right away.
                if (LiveWallpaperApplication.appOpenManager.isAdAvailable()) {
                    showInterstitial()
                } else {
                    rootView.removeView(loadingScreen)
                    loadingScreenListeners.forEach {
                        it.loadingFinished()
                    }
                }
            }
        }
        timer.start()
    }

    fun onStop() {
        // The screen goes and the listeners are told here, so the delayed runnable has nothing
        // left to do.
        handler.removeCallbacks(showStartInterstitialRunnable)
        rootView.removeView(loadingScreen)
        loadingScreenListeners.forEach {
            it.loadingFinished()
        }
    }

    fun onPause() {
        isPaused = true
        // Cancelling stops both further ticks and onFinish, and onResume only clears the flag.
        timer.cancel()
    }


    fun onResume() {
         isPaused = false
    }

    private fun showInterstitial() {
        progressTv.text = "100/100%"
        // When paused nothing is posted, so the overlay stays until onStop removes it.
        if (!isPaused) {
            handler.postDelayed(showStartInterstitialRunnable, 1000L)
        }
    }

    interface LoadingScreenListener {
        fun loadingFinished()
    }
}
