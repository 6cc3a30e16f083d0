/*
 * Keeps one full-screen ad ready at a time by walking an ordered list of ad entries and trying
 * each until one loads, then shows whichever kind loaded when asked. setAdData supplies the list
 * and starts the chain. loadNextAd picks the entry after currentAd, and loadAd dispatches on its
 * adType to a Google Mobile Ads interstitial, a native ad from NativeAdPool, or an in-house app;
 * any load failure calls loadNextAd again. showInterstitialAd presents the loaded ad, either
 * directly or through an activity started with resultLauncher. When that ad closes, resetAndLoadAd
 * clears all state so loading restarts from the first entry. The caller's callback is kept in a
 * field so the dismissal and activity-result handlers can run it later.
 */
package com.dalrotix.lib.helpers

import android.content.Intent
import android.content.res.Configuration
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.dalrotix.lib.BaseApplication
import com.dalrotix.lib.NativeAdPool
import com.dalrotix.lib.data.model.AdModel
import com.dalrotix.lib.data.model.InterstitialAdType
import com.dalrotix.lib.data.model.LevelCompleteAdType
import com.dalrotix.lib.extensions.formatJson
import com.dalrotix.lib.extensions.safe
import com.dalrotix.lib.extensions.toJsonList
import com.dalrotix.lib.ui.activities.GridActivityForAllGameList
import com.dalrotix.lib.ui.activities.LandscapeActivityForLandscapeGame
import com.dalrotix.lib.ui.activities.LandscapeActivityForPortraitGame
import com.dalrotix.lib.ui.activities.LandscapeActivityForPortraitGame2
import com.dalrotix.lib.ui.activities.NativeAdActivity
import com.dalrotix.lib.ui.activities.PortraitActivityForGameBanner
import com.dalrotix.lib.ui.activities.PortraitActivityForLandscapeGame
import com.dalrotix.lib.ui.activities.PortraitActivityForPortraitGame
import com.dalrotix.lib.utils.Constant
import com.dalrotix.lib.utils.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.gson.Gson
import java.util.Locale

class InterstitialAdHelper(private val activity: FragmentActivity) {

    /**
     * These hold the ad loaded for currentAd. showInterstitialAd reads each one only when
     * currentAd's adType matches its kind, and onDestroy clears all three.
     */
    private var admobInterstitialAd: InterstitialAd? = null
    private var admobNativeAd: NativeAd? = null
    private var inHouseInterstitialAd: AdModel.AppDetail? = null

    /**
     * This is the position in the waterfall, found again each time with ads.indexOf; null means
     * the next loadNextAd starts from the first entry.
     */
    private var currentAd: AdModel.AllAds.Ad? = null
    private var ads: List<AdModel.AllAds.Ad> = emptyList()
    private var allInHouseApps: List<AdModel.AppDetail> = emptyList()
    /**
     * Sent to the in-house ad screens as KEY_CLOSE_BUTTON_TIMER; setAdData falls back to 5 when
     * the server value is null.
     */
    private var closeButtonTimer: Int = 5
    /**
     * Replaced on every showInterstitialAd call, so the dismissal and result handlers run only the
     * most recently stored callback.
     */
    private var callback: (() -> Unit)? = null

    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    companion object {
        private const val TAG = "InterstitialAdHelper"
    }

    /**
     * registerForActivityResult must be called before the activity is started, so this helper has
     * to be constructed early, such as in onCreate. The result handler ignores the result code and
     * always restarts the chain before running the callback.
     */
    init {
        activity.safe?.let { safeActivityContext ->
            resultLauncher =
                safeActivityContext.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                    resetAndLoadAd()
                    callback?.invoke()
                }
        }
    }

    fun setAdData(
        interstitialAd: AdModel.AllAds.InterstitialAd,
        allInHouseApps: List<AdModel.AppDetail>,
    ) {
        // A null ads list keeps the previous list. distinct matters because loadNextAd finds its
        // place with indexOf, which returns the first of two equal entries: with [A, B, A], a
        // failure on the second A would jump back to B and repeat forever.
        ads = interstitialAd.ads?.filterNotNull() ?: ads
        ads = ads.distinct()

        this.allInHouseApps = allInHouseApps

        closeButtonTimer = interstitialAd.interstitialCloseTimer ?: 5

        // If currentAd is already set, this advances past it instead of restarting from the first
        // entry.
        loadNextAd()
    }

    /**
     * Worked example with ads [A, B, C]: a null currentAd starts at A, and a failure on B moves to
     * C. A failure on C finds no next index, so it calls onDestroy; loadAd then sees a null
     * currentAd and stops, and nothing loads until resetAndLoadAd. If currentAd is no longer in
     * ads (index -1), the same entry is loaded again.
     */
    private fun loadNextAd() {
        if (ads.isNotEmpty()) {
            if (currentAd == null) {
                currentAd = ads.first()
            } else {
                val index = ads.indexOf(currentAd)
                if (index != -1) {
                    val nextIndex = index + 1
                    if (nextIndex < ads.size)
                        currentAd = ads[nextIndex]
                    else
                        onDestroy()
                }
            }
            loadAd()
        }
    }

    private fun loadAd() {
        // A null currentAd loads nothing; an unrecognised adType moves on to the next ad.
        activity.safe?.runOnUiThread {
            when (currentAd?.adType) {
                InterstitialAdType.interstitial.toString(),
                LevelCompleteAdType.levelCompleted.toString(),
                    -> {
                    loadNormalInterstitial(currentAd?.adUnitId ?: "")
                }

                InterstitialAdType.nativeInterstitial.toString(),
                LevelCompleteAdType.nativeLevelCompleted.toString(),
                    -> {
                    loadNativeInterstitial(currentAd?.adUnitId ?: "")
                }

                InterstitialAdType.inHouseInterstitial.toString(),
                LevelCompleteAdType.inHouseLevelCompleted.toString(),
                    -> {
                    loadInHouseInterstitial()
                }

                else -> if (currentAd != null) loadNextAd()
            }
        }
    }

    private fun loadNormalInterstitial(adUnitId: String) {
        // While the activity is finishing or destroyed, nothing is requested and the chain is not
        // advanced.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            activity,
            adUnitId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    super.onAdLoaded(ad)
                    Log.e(TAG, "Admob ads: Interstitial onAdLoaded for index: ${ads.indexOf(currentAd)}")
                    // Stored for showInterstitialAd. Once an entry loads, no further entries are
                    // tried.
                    admobInterstitialAd = ad
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    Log.e(
                        TAG,
                        String.format(Locale.getDefault(), "onAdFailedToLoad Interstitial message: (%s), index: (%d)", adError.message, ads.indexOf(currentAd)),
                    )
                    // Each failure advances the waterfall by exactly one entry.
                    loadNextAd()
                }
            },
        )
    }

    private fun loadNativeInterstitial(adUnitId: String) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // A new pool is built for each load. Its listener receives either the loaded native ad or
        // a failure message that advances the chain.
        NativeAdPool(
            activity = activity,
            adUnitId = adUnitId,
            poolRefreshListener =
                object : NativeAdPool.OnPoolRefreshedListener {
                    override fun onPoolRefreshed(nativeAd: NativeAd) {
                        val index = ads.indexOf(currentAd)
                        Log.d(TAG, "NativeAd: onAdLoaded() called for index: $index")
                        admobNativeAd = nativeAd
                    }

                    override fun onAdFailedToLoad(message: String) {
                        val index = ads.indexOf(currentAd)
                        Log.d(TAG, "onAdFailedToLoad() NativeAd message: $message, index: $index")
                        loadNextAd()
                    }
                },
        ).loadNativeAd()
    }

    private fun loadInHouseInterstitial() {
        val adIds = currentAd?.apps?.filterNotNull() ?: emptyList()
        // On an empty app list or no match, the chain moves on to the next ad.
        if (adIds.isEmpty()) {
            Log.e(TAG, "loadInHouseInterstitial: No Ad IDs returned for the in house ad type.")
            loadNextAd()
            return
        }

        // Only in-house apps whose id appears in this entry's apps list are eligible.
        val inHouseAds: List<AdModel.AppDetail> = allInHouseApps.filter { inHouseAd -> adIds.contains(inHouseAd.id) }
        if (inHouseAds.isEmpty()) {
            Log.e(TAG, "loadInHouseInterstitial: No Ad IDs of in house type matched with appDetails array.")
            loadNextAd()
            return
        }

        // One matching app is picked at random, so repeated loads of the same entry can show
        // different apps.
        inHouseInterstitialAd = inHouseAds.random()

        // The chosen app is kept even when the activity is finishing; only the image preload is
        // skipped.
        if (activity.isFinishing || activity.isDestroyed) return
        inHouseInterstitialAd?.preloadImagesInCache(activity)
    }

    fun showInterstitialAd(callBack: () -> Unit) {
        callback = callBack

        // Returning here leaves the stored callback unrun.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        // Each branch below returns only when its ad is loaded. If the ad for the current type is
        // still null, control falls through to the end, which restarts the chain from the first
        // entry and runs the callback at once.
        if (currentAd?.adType == InterstitialAdType.interstitial.toString() ||
            currentAd?.adType == LevelCompleteAdType.levelCompleted.toString()
        ) {
            // The callback is invoked only after dismissal or a failure to show, and the next ad
            // starts loading at the same time.
            admobInterstitialAd?.let {
                it.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        resetAndLoadAd()
                        callback?.invoke()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        resetAndLoadAd()
                        callback?.invoke()
                    }
                }
                it.show(activity)
                return
            }
        }

        if (currentAd?.adType == InterstitialAdType.nativeInterstitial.toString() ||
            currentAd?.adType == LevelCompleteAdType.nativeLevelCompleted.toString()
        ) {
            admobNativeAd?.let { nativeAd ->
                (activity.application as BaseApplication).setNativeAd(nativeAd)
                val orientation = activity.resources.configuration.orientation
                val intentToStartNativeAdActivity = Intent(activity, NativeAdActivity::class.java)
                intentToStartNativeAdActivity.putExtra("orientation", orientation)
                resultLauncher?.launch(intentToStartNativeAdActivity)
                return
            }
        }

        if (currentAd?.adType == InterstitialAdType.inHouseInterstitial.toString() ||
            currentAd?.adType == LevelCompleteAdType.inHouseLevelCompleted.toString()
        ) {
            if (inHouseInterstitialAd != null) {
                val orientation = activity.resources.configuration.orientation
                val intentList: MutableList<Class<out AppCompatActivity>> = mutableListOf()
                // The candidate screens depend on both device and game orientation. For example, a
                // portrait device with a landscape game yields PortraitActivityForLandscapeGame,
                // PortraitActivityForGameBanner and GridActivityForAllGameList, each picked with
                // probability 1/3. A gameOrientation matching neither constant leaves only the
                // generic screens.
                when (orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> {
                        if (inHouseInterstitialAd?.gameOrientation == Constant.landscape) {
                            intentList.add(LandscapeActivityForLandscapeGame::class.java)
                        } else if (inHouseInterstitialAd?.gameOrientation == Constant.portrait) {
                            intentList.add(LandscapeActivityForPortraitGame::class.java)
                            intentList.add(LandscapeActivityForPortraitGame2::class.java)
                        }
                        intentList.add(GridActivityForAllGameList::class.java)
                    }
                    Configuration.ORIENTATION_PORTRAIT -> {
                        if (inHouseInterstitialAd?.gameOrientation == Constant.landscape) {
                            intentList.add(PortraitActivityForLandscapeGame::class.java)
                        } else if (inHouseInterstitialAd?.gameOrientation == Constant.portrait) {
                            intentList.add(PortraitActivityForPortraitGame::class.java)
                        }
                        intentList.add(PortraitActivityForGameBanner::class.java)
                        intentList.add(GridActivityForAllGameList::class.java)
                    }
                }

                // The list is empty only when the orientation is neither landscape nor portrait.
                // In that case the callback runs without a reset, so the in-house ad stays loaded.
                if (intentList.isNotEmpty()) {
                    val intentToStart = intentList.random()
                    val intentToStartInHouseAdsActivity = Intent(activity, intentToStart)
                    // The grid screen receives every in-house app as a JSON list; the other
                    // screens get only the chosen app as formatted JSON.
                    if (intentToStart == GridActivityForAllGameList::class.java) {
                        intentToStartInHouseAdsActivity.putExtra("KEY_GAMES_TO_SHOW", allInHouseApps.toJsonList())
                    } else {
                        intentToStartInHouseAdsActivity.putExtra(
                            "KEY_GAME_TO_SHOW",
                            inHouseInterstitialAd?.let { Gson().toJson(it, AdModel.AppDetail::class.java).formatJson(4) },
                        )
                    }
                    intentToStartInHouseAdsActivity.putExtra("KEY_CLOSE_BUTTON_TIMER", closeButtonTimer)
                    intentToStartInHouseAdsActivity.putExtra("orientation", orientation)
                    resultLauncher?.launch(intentToStartInHouseAdsActivity)
                    return
                } else {
                    callback?.invoke()
                    return
                }
            }
        }

        resetAndLoadAd()
        callback?.invoke()
    }

    private fun resetAndLoadAd() {
        // onDestroy nulls currentAd, so loadNextAd starts over at the first entry instead of
        // advancing.
        onDestroy()

        loadNextAd()
    }

    /**
     * Clears the loaded ads and the position but keeps ads, allInHouseApps and callback, so
     * loading can start again from the first entry. loadNextAd also calls this to end the chain
     * after the last entry.
     */
    fun onDestroy() {
        admobInterstitialAd = null
        admobNativeAd = null
        inHouseInterstitialAd = null
        currentAd = null
    }
}
