/*
 * Preloads one rewarded interstitial ad by walking an ordered list of ad units, and shows it on
 * request. Loading is a chain: loadNextAd advances currentAd, loadAd either requests it on the UI
 * thread or skips a unit whose adType does not match, and each load failure calls loadNextAd
 * again. Showing reports through a callback, and every path out of showRewardedInterstitialAd ends
 * in resetAndLoadAd, which clears state and reloads from the first unit. onDestroy is the only
 * place both state fields are cleared.
 */
package com.dalrotix.lib.helpers

import androidx.fragment.app.FragmentActivity
import com.dalrotix.lib.data.model.AdModel
import com.dalrotix.lib.data.model.RewardedInterstitialAdType
import com.dalrotix.lib.extensions.safe
import com.dalrotix.lib.utils.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import java.util.Locale

/**
 * Tries the ad units in list order, falling back to the next one when a load fails.
 */
class RewardedInterstitialAdHelper(
    private val activity: FragmentActivity,
    rewardInterstitial: AdModel.AllAds.RewardInterstitial
) {

    companion object {
        private const val TAG = "RewardedInterstitialAdHelper"
    }

    /**
     * Null entries are removed here; an empty result makes loadNextAd return immediately, so no
     * request is ever made.
     */
    private var ads: List<AdModel.AllAds.Ad> = emptyList()
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    private var currentAd: AdModel.AllAds.Ad? = null

    init {
        // Duplicates would make indexOf jump back to an earlier unit.
        ads = rewardInterstitial.ads?.filterNotNull()?.distinct() ?: emptyList()
        loadNextAd()
    }

    /**
     * The first call, or any call after state was cleared, picks index 0; later calls pick the
     * unit after currentAd. For example, with two units, a failure on index 1 has no successor, so
     * the chain is logged as fully failed and state is cleared.
     */
    private fun loadNextAd() {
        if (ads.isEmpty())
            return

        if (currentAd == null) {
            currentAd = ads.first()
        } else {
            val index = ads.indexOf(currentAd)
            if (index != -1) {
                if (index + 1 < ads.size) {
                    currentAd = ads[index + 1]
                } else {
                    Log.e("rewardedInterstitialAd: All request failed.")
                    // currentAd is null after onDestroy, so loadAd below requests nothing.
                    onDestroy()
                }
            }
        }

        loadAd()
    }

    private fun loadAd() {
        // activity.safe being null skips the whole block, ending the chain with currentAd
        // unchanged.
        activity.safe?.runOnUiThread {
            // Entries of any other adType are skipped, so the chain moves on to the next unit.
            if (currentAd?.adType == RewardedInterstitialAdType.rewardedInterstitial.toString()) {
                // A missing adUnitId is requested as an empty string rather than treated as a
                // skip.
                loadRewardedInterstitialAd(currentAd?.adUnitId ?: "")
            } else if (currentAd != null) {
                loadNextAd()
            }
        }
    }

    private fun loadRewardedInterstitialAd(adId: String) {
        Log.d("loadRewardedInterstitialAd() called with: adUnitId = $adId")
        // The chain stops here if the activity is finishing or destroyed; currentAd keeps pointing
        // at this unit.
        if (activity.isFinishing || activity.isDestroyed)
            return
        RewardedInterstitialAd.load(activity, adId, AdRequest.Builder().build(), object : RewardedInterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedInterstitialAd) {
                Log.d("onAdLoaded() RewardedInterstitialAd called")
                // Stored until showRewardedInterstitialAd uses it; the chain stops on success, so
                // later units are not requested.
                rewardedInterstitialAd = ad
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // The logged index is the failing unit's position. It is -1 when onDestroy cleared
                // currentAd mid-request, in which case loadNextAd begins again at the first unit.
                val message = String.format(
                    Locale.getDefault(),
                    "onAdFailedToLoad RewardedInterstitialAd message: (%s), index: (%d)",
                    loadAdError.message, ads.indexOf(currentAd)
                )
                Log.e(TAG, message)
                loadNextAd()
            }
        })
    }

    /**
     * With no loaded ad, the callback gets false and a fresh load starts. Otherwise, it gets
     * earned after dismissal, or false if the ad cannot be shown.
     */
    fun showRewardedInterstitialAd(rewardIdentifier: String, callback: (rewardIdentifier: String, earned: Boolean) -> Unit) {
        val ad = rewardedInterstitialAd
        if (ad == null) {
            Log.d("Can not show ad.")
            callback(rewardIdentifier, false)
            resetAndLoadAd()
            return
        }
        // Set to true by the reward lambda given to show, and read by the dismissal callback to
        // report whether the reward was granted.
        var earned = false
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d("onAdDismissedFullScreenContent() called")
                callback(rewardIdentifier, earned)
                resetAndLoadAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                callback(rewardIdentifier, false)
                resetAndLoadAd()
            }
        }
        ad.show(activity) { earned = true }
    }

    private fun resetAndLoadAd() {
        // Clearing currentAd makes loadNextAd start again from the first ad unit.
        onDestroy()
        loadNextAd()
    }

    /**
     * Clears the loaded ad and the list position. The owner can call it, and resetAndLoadAd and
     * the end-of-list branch use it too.
     */
    fun onDestroy() {
        rewardedInterstitialAd = null
        currentAd = null
    }
}
