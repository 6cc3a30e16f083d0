package com.dalrotix.lib.helpers

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import androidx.fragment.app.FragmentActivity
import com.dalrotix.lib.data.model.AdModel
import com.dalrotix.lib.data.model.AppOpenAdType
import com.dalrotix.lib.extensions.safe
import com.dalrotix.lib.utils.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Locale

/**
 * Tries the ad units in list order, falling back to the next one when a load fails. callback is
 * the launch continuation and runs at most once.
 */
class AppOpenAdHelper(
    private val activity: FragmentActivity,
    appOpen: AdModel.AllAds.AppOpenAd,
    private val callback: () -> Unit
) {

    companion object {
        private const val TAG = "AppOpenAdHelper"
        private const val IS_FIRST_LAUNCH = "isFirstLaunch"
    }

    private var ads: List<AdModel.AllAds.Ad> = emptyList()
    private var appOpenAd: AppOpenAd? = null
    private var isRequested = false
    private var isShowingAd = false
    private var currentAd: AdModel.AllAds.Ad? = null
    private var pref: SharedPreferences? = null
    private var isFirstRun = true
    private var isShownOnLaunch = false

    init {

        if (!activity.isFinishing && !activity.isDestroyed) {

            pref = activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
            isFirstRun = pref?.getBoolean(IS_FIRST_LAUNCH, true) ?: true

            // Only the first run after install calls back at once; isShownOnLaunch then stops a
            // loaded ad from showing on its own.
            if (isFirstRun) {
                isShownOnLaunch = true
                callback()
            }

            // The flag is persisted after it is read, so later launches wait for the ad flow
            // instead.
            pref?.edit()?.putBoolean(IS_FIRST_LAUNCH, false)?.apply()
            appOpen.ads?.let { ads = it.filterNotNull() }
            // indexOf finds the first match, so duplicate entries would make the fallback revisit
            // an earlier unit.
            ads = ads.distinct()
            loadNextAd()
        }
    }

    private fun loadNextAd() {
        // With no ad units there is nothing to wait for, so the launch continuation runs now.
        if (ads.isEmpty()) {
            handleFirstLaunch()
            return
        }

        if (currentAd == null) {
            currentAd = ads.first()
        } else {
            val index = ads.indexOf(currentAd)
            // If currentAd is not in the list, it stays unchanged and the same unit is requested
            // again.
            if (index != -1) {
                if (index + 1 < ads.size) {
                    currentAd = ads[index + 1]
                } else {
                    // All request failed.
                    Log.e("appOpenAd: All request failed.")
                    // currentAd is null after onDestroy, so the loadAd call below requests
                    // nothing.
                    handleFirstLaunch()
                    onDestroy()
                }
            }
        }

        loadAd() // This will load the Ad

    }

    private fun loadAd() {
        activity.safe?.runOnUiThread {

            // Entries of any other adType are skipped, so the chain moves on to the next unit.
            if (currentAd?.adType == AppOpenAdType.appOpenAd.toString()) {
                val adId = currentAd?.adUnitId ?: ""
                loadNormalAppOpen(adId)
            } else if (currentAd != null) {
                loadNextAd()
            }

        }
    }

    private fun loadNormalAppOpen(adId: String) {
        Log.d("loadNormalAppOpenAd() called with: adUnitId = $adId")
        // Blocks a second request while one is pending or while a loaded ad is still held.
        if (isRequested || isAdAvailable())
            return

        isRequested = true // Set loading call status as requesting.

        val appOpenAdLoadCallback: AppOpenAd.AppOpenAdLoadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                Log.d("onAdLoaded() AppOpenAd called")
                appOpenAd = ad
                isRequested = false // Set loading call status as not requesting.
                // Show the ad right away unless the launch callback already ran.
                if (!isShownOnLaunch)
                    showAdIfAvailable()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Handle the error.

                val index = ads.indexOfFirst { it == currentAd }

                val message = String.format(
                    Locale.getDefault(),
                    "onAdFailedToLoad AppOpenAd message: (%s), index: (%d)",
                    loadAdError.message, index
                )
                Log.e(TAG, message)
                isRequested = false // Set loading call status as not requesting.
                // A failure advances to the next unit, and ends the chain after the last one.
                loadNextAd() // This will load the Next Ad
            }
        }

        val request = getAdRequest()
        // If the activity is gone, no request is made and isRequested stays true until onDestroy
        // clears it.
        if (!activity.isFinishing && !activity.isDestroyed)
            AppOpenAd.load(
                activity,
                adId,
                request,
                appOpenAdLoadCallback
            )
    }

    private fun showAdIfAvailable() {

        // isShowingAd is set only once the ad is on screen and is cleared only by onDestroy.
        if (isShowingAd)
            return

        if (isAdAvailable()) {

            Log.d("Will show ad.")

            val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("onAdDismissedFullScreenContent() called")
                        // Dismissal releases the launch callback if the launch flow has not
                        // already done so.
                        handleFirstLaunch()
                        // Set the reference to null so isAdAvailable() returns false.
                        // Preload the next ad
                        resetAndLoadAd()
                    }

                    // appOpenAd is kept here, so a later resume() can try to show it again, while
                    // the launch continuation is released now.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when fullscreen content failed to show.
                        Log.d("onAdFailedToShowFullScreenContent() called with: adError = [$adError]")
                        handleFirstLaunch()
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        isShowingAd = true
                    }
                }
            appOpenAd?.fullScreenContentCallback = fullScreenContentCallback
            if (!activity.isFinishing && !activity.isDestroyed)
                appOpenAd?.show(activity)

        } else if (!isRequested) {
            // A load still pending is left to finish instead of being restarted.
            Log.d("Can not show ad.")
            // Preload the next ad
            resetAndLoadAd()
        }
    }

    private fun handleFirstLaunch() {
        if (!isShownOnLaunch) {
            isShownOnLaunch = true
            callback()
        }
    }

    private fun getAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    private fun isAdAvailable(): Boolean {
        return appOpenAd != null
    }

    private fun resetAndLoadAd() {
        // Clearing currentAd makes loadNextAd start again from the first ad unit.
        onDestroy()
        loadNextAd()
    }

    fun resume() {
        // Handler() binds to the calling thread's Looper, so call this from the main thread.
        // Showing is delayed by 500 ms.
        Handler().postDelayed({
            showAdIfAvailable()
        }, 500)
    }

    /**
     * The ads list is kept, and a load already in flight can still set appOpenAd afterwards.
     */
    fun onDestroy() {
        appOpenAd = null
        currentAd = null
        isRequested = false
        isShowingAd = false
    }

}
