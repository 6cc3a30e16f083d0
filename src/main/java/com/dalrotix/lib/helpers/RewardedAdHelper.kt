/*
 * Keeps one rewarded ad preloaded from an ordered list of ad units and shows it on request. The
 * constructor cleans the list and starts a chain. In that chain, loadNextAd picks the unit after
 * currentAd, and loadAd moves to the UI thread to either request that unit or skip it. A failed
 * request re-enters loadNextAd. After a show is dismissed or fails, or when no ad is loaded,
 * resetAndLoadAd clears rewardedAd and currentAd and starts again from the first unit.
 */
package com.dalrotix.lib.helpers

import androidx.fragment.app.FragmentActivity
import com.dalrotix.lib.data.model.AdModel
import com.dalrotix.lib.data.model.RewardedAdType
import com.dalrotix.lib.extensions.safe
import com.dalrotix.lib.utils.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.Locale

/**
 * Tries the ad units in list order, falling back to the next one when a load fails.
 */
class RewardedAdHelper(
    private val activity: FragmentActivity,
    rewardAd: AdModel.AllAds.RewardAd
) {

    companion object {
        private const val TAG = "RewardedAdHelper"
    }

    /**
     * Holds this helper's units with nulls removed; when it is empty, loadNextAd returns at once
     * and nothing is ever requested.
     */
    private var ads: List<AdModel.AllAds.Ad> = emptyList()
    private var rewardedAd: RewardedAd? = null
    private var currentAd: AdModel.AllAds.Ad? = null

    init {
        // Duplicates would make indexOf jump back to an earlier unit.
        ads = rewardAd.ads?.filterNotNull()?.distinct() ?: emptyList()
        loadNextAd()
    }

    /**
     * With currentAd null, the chain starts at index 0; otherwise it moves to index + 1. With
     * three units, a failure on the third (index 2) finds no successor, so the chain logs and
     * clears state instead of wrapping around.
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
                    Log.e("rewardedAd: All request failed.")
                    // currentAd is null after onDestroy, so loadAd below requests nothing.
                    onDestroy()
                }
            }
        }

        loadAd()
    }

    private fun loadAd() {
        // The request is made on the UI thread; when activity.safe is null nothing runs, and the
        // chain stops without trying later units.
        activity.safe?.runOnUiThread {
            // Entries of any other adType are skipped, so the chain moves on to the next unit.
            if (currentAd?.adType == RewardedAdType.rewarded.toString()) {
                // A null adUnitId is passed on as an empty string rather than skipped.
                loadRewardedAd(currentAd?.adUnitId ?: "")
            } else if (currentAd != null) {
                loadNextAd()
            }
        }
    }

    private fun loadRewardedAd(adId: String) {
        Log.d("loadRewardedAd() called with: adUnitId = $adId")
        // A finishing or destroyed activity ends the chain here, with currentAd left on this unit
        // and no later unit tried.
        if (activity.isFinishing || activity.isDestroyed)
            return
        RewardedAd.load(activity, adId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                Log.d("onAdLoaded() RewardedAd called")
                // The loaded ad waits here until showRewardedAd takes it; a new load does not
                // start on its own.
                rewardedAd = ad
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // If onDestroy ran while this request was pending, currentAd is null, the logged
                // index is -1, and loadNextAd restarts from the first unit.
                val message = String.format(
                    Locale.getDefault(),
                    "onAdFailedToLoad RewardedAd message: (%s), index: (%d)",
                    loadAdError.message, ads.indexOf(currentAd)
                )
                Log.e(TAG, message)
                loadNextAd()
            }
        })
    }

    /**
     * The callback gets false when no ad is loaded or showing fails. After dismissal, it gets
     * whether the reward listener passed to show has run.
     */
    fun showRewardedAd(rewardIdentifier: String, callback: (rewardIdentifier: String, earned: Boolean) -> Unit) {
        val ad = rewardedAd
        if (ad == null) {
            Log.d("Can not show ad.")
            callback(rewardIdentifier, false)
            resetAndLoadAd()
            return
        }
        // Captured by both the reward lambda and the dismissal callback, so the value read on
        // dismissal reflects whether the reward fired during the show.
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
     * Drops the loaded ad and the position in the list. It is public so the owner can clear state,
     * and the chain also uses it to stop and to restart.
     */
    fun onDestroy() {
        rewardedAd = null
        currentAd = null
    }
}
