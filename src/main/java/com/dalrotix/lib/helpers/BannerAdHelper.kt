/*
 * Runs a waterfall over the configured banner entries, trying each in order until one produces a
 * view, which is handed to callback. Entries are deduplicated at construction and loading starts
 * at once. Every load failure, or an in-house entry with no matching apps, calls loadNextAd to
 * advance one position, and running past the last entry clears state and stops. Banner and native
 * views come from the Mobile Ads SDK. In-house banners are inflated from local layouts, choose a
 * layout at random, and run a countdown whose expiry removes the view and restarts from the first
 * entry. The public hide, show and lifecycle methods pause, resume or release the timer and SDK
 * views.
 */
package com.dalrotix.lib.helpers

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dalrotix.lib.AnalyticsManager
import com.dalrotix.lib.NativeAdPool
import com.dalrotix.lib.data.adapter.BannerIconAdAdapter
import com.dalrotix.lib.data.model.AdModel
import com.dalrotix.lib.data.model.BannerAdType
import com.dalrotix.lib.databinding.LayoutBannerAdBinding
import com.dalrotix.lib.databinding.LayoutBannerIconAdBinding
import com.dalrotix.lib.databinding.LayoutNativeBannerBinding
import com.dalrotix.lib.extensions.applyTint
import com.dalrotix.lib.extensions.gone
import com.dalrotix.lib.extensions.load
import com.dalrotix.lib.extensions.safe
import com.dalrotix.lib.extensions.visible
import com.dalrotix.lib.utils.CountdownTimerHelper
import com.dalrotix.lib.utils.Log
import com.dalrotix.lib.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import java.util.Locale
import kotlin.random.Random

/**
 * callback receives each view once it is ready, and it can fire again with a new view after an
 * in-house refresh restarts the waterfall.
 */
class BannerAdHelper(
    private val activity: FragmentActivity,
    private val bannerAd: AdModel.AllAds.BannerAd,
    private val allInHouseApps: List<AdModel.AppDetail>,
    private val callback: (View) -> Unit
) {
    /**
     * The view last delivered to callback. While it is non-null, loadNextAd returns early, so only
     * the timer path or onDestroy can replace a displayed banner.
     */
    private var adView: View? = null
    /**
     * Created on the first in-house display and kept across onDestroy, which only stops it, so
     * later in-house banners reuse the same instance.
     */
    private var timerHelper: CountdownTimerHelper? = null
    /**
     * The waterfall position, located by indexOf in ads. Null means no entry has been picked yet,
     * or the list was exhausted or reset by onDestroy.
     */
    private var currentAd: AdModel.AllAds.Ad? = null
    /**
     * Stays empty when bannerAd.ads is null, and then no banner is loaded.
     */
    var ads: List<AdModel.AllAds.Ad> = emptyList()

    init {
        bannerAd.ads?.let {
            ads = it.filterNotNull()
        }

        // Positions are found with indexOf, which returns the first match. A duplicate later in
        // the list would report the earlier index and make the waterfall revisit entries.
        ads = ads.distinct()
        // Loading begins during construction, so callback may fire at any time after the helper is
        // created.
        loadNextAd()
    }

    private fun loadNextAd() {
        if (ads.isNotEmpty()) {
            // Null selects the first entry. This happens at start and after onDestroy, for example
            // when the in-house timer expires.
            if (currentAd == null) {
                currentAd = ads[0]
            } else {
                val index = ads.indexOf(currentAd)
                if (index != -1) {
                    // A view is already showing, so a late failure report does not replace it.
                    if (adView != null) {
                        return
                    }
                    if (index + 1 < ads.size) {
                        currentAd = ads[index + 1]
                    } else {
                        // Past the last entry, onDestroy clears currentAd, so the loadAd below
                        // matches no branch and the waterfall stops. With three entries, a failure
                        // at index 2 gives 3, which is not less than 3, and ends here.
                        onDestroy()
                    }
                }
            }
            loadAd()
        }
    }

    private fun loadAd() {
        // Type dispatch and view creation are posted to the UI thread. If activity.safe yields
        // null, nothing is loaded and the waterfall stays on this entry.
        activity.safe?.runOnUiThread {
            when {
                // An adType matching none of these loads nothing and advances to the next entry.
                currentAd?.adType == BannerAdType.banner.toString() -> {
                    loadNormalBanner(currentAd?.adUnitId.orEmpty())
                }
                currentAd?.adType == BannerAdType.nativeBanner.toString() -> {
                    loadNativeBanner(currentAd?.adUnitId.orEmpty())
                }
                currentAd?.adType == BannerAdType.inHouseBanner.toString() -> {
                    loadInHouseBanner()
                }
                currentAd != null -> loadNextAd()
            }
        }
    }

    private fun loadNormalBanner(adUnitId: String) {
        // A finishing or destroyed activity skips the request entirely and does not advance to the
        // next entry.
        activity.takeIf { !it.isFinishing && !it.isDestroyed }?.let { nonNullActivity ->
            AdView(nonNullActivity).apply {
                setAdSize(Utils.getAdaptiveAdSize(nonNullActivity))
                this.adUnitId = adUnitId
                loadAd(AdRequest.Builder().build())
                adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        val index = ads.indexOf(currentAd)
                        Log.e(TAG, "Admob ads: Banner onAdLoaded for index: $index")
                        // The view is recorded before calling back, so any later loadNextAd sees a
                        // banner in place and returns early.
                        adView = this@apply
                        callback(this@apply)
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        val index = ads.indexOf(currentAd)
                        val log = String.format(
                            Locale.getDefault(),
                            "onAdFailedToLoad Banner message: (%s), index: (%d)",
                            adError.message,
                            index
                        )
                        Log.e(TAG, log)
                        // adView is still null here, so this call moves to the next entry.
                        loadNextAd()
                    }
                }
            }
        }
    }

    private fun loadNativeBanner(adUnitId: String) {
        activity.takeIf { !it.isFinishing && !it.isDestroyed }?.let { nonNullActivity ->
            val nativeAdPool = NativeAdPool(nonNullActivity, adUnitId, object : NativeAdPool.OnPoolRefreshedListener {
                override fun onPoolRefreshed(nativeAd: NativeAd) {
                    val index = ads.indexOf(currentAd)
                    Log.d(TAG, "NativeAd: onAdLoaded() called for index: $index")

                    // If the activity has gone, populateNativeAdView returns null, so adView stays
                    // null and callback is skipped.
                    adView = populateNativeAdView(nativeAd)
                    adView?.let { callback(it) }
                }

                override fun onAdFailedToLoad(message: String) {
                    val index = ads.indexOf(currentAd)
                    Log.d(TAG, "onAdFailedToLoad() NativeAd message: $message, index: $index")
                    loadNextAd()
                }
            })
            nativeAdPool.loadNativeAd()
        }
    }

    /**
     * Inflates the native layout, registers each asset view with the NativeAdView and fills them
     * from the ad. It returns the root NativeAdView that onDestroy later destroys, or null for a
     * finishing or destroyed activity.
     */
    private fun populateNativeAdView(nativeAd: NativeAd): NativeAdView? {
        val nonNullActivity = activity.takeIf { !it.isFinishing && !it.isDestroyed }
        return if (nonNullActivity != null) {
            val binding = LayoutNativeBannerBinding.inflate(nonNullActivity.layoutInflater)
            val adView = binding.nativeAdView
            adView.headlineView = binding.primary
            adView.bodyView = binding.secondary
            adView.callToActionView = binding.cta
            adView.iconView = binding.icon
            adView.starRatingView = binding.ratingBar

            binding.icon.apply {
                clipToOutline = true
            }

            (adView.headlineView as TextView).text = nativeAd.headline

            // Native ads may omit the body asset, so hide its view when it is missing.
            if (nativeAd.body == null) {
                binding.secondary.visibility = View.INVISIBLE
            } else {
                (adView.bodyView as TextView).text = nativeAd.body
            }

            // Native ads may omit the call-to-action asset, so hide the button when it is missing.
            if (nativeAd.callToAction == null) {
                binding.cta.visibility = View.INVISIBLE
            } else {
                (adView.callToActionView as Button).text = nativeAd.callToAction
            }

            // A missing icon or rating uses GONE so its space collapses, unlike body and CTA,
            // which stay INVISIBLE and keep their space.
            if (nativeAd.icon == null) {
                binding.icon.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon!!.drawable
                )
            }

            if (nativeAd.starRating == null) {
                binding.ratingBar.visibility = View.GONE
            } else {
                binding.ratingBar.rating = nativeAd.starRating!!.toFloat()
            }

            // The ad is attached only after its assets are filled, binding it to the populated
            // view.
            adView.nativeAd = nativeAd
            binding.root
        } else {
            null
        }
    }

    private fun loadInHouseBanner() {
        // apps holds the IDs of the in-house apps to show for this entry; null IDs are dropped.
        val currentInHouseAd = currentAd?.apps?.filterNotNull() ?: emptyList()
        // An empty apps list moves the waterfall on to the next entry.
        if (currentInHouseAd.isEmpty()) {
            Log.e(TAG, "loadInHouseBanner: No Ad IDs returned for the in house ad type.")
            loadNextAd()
            return
        }

        // Only apps whose id appears in this entry's list are candidates. For example, apps [3, 7]
        // against details with ids 1, 3 and 5 leaves only id 3.
        val filteredInHouseApps = allInHouseApps.filter { it.id in currentInHouseAd }
        if (filteredInHouseApps.isEmpty()) {
            Log.e(TAG, "loadInHouseBanner: No Ad IDs of in house type matched with appDetails array.")
            loadNextAd()
            return
        }

        /**
         * Here if the ad unit ids are returned then display the ads accordingly i.e.
         * Display SimpleBanner or MultipleIconAd randomly
         */
        when (Random.nextInt(2)) {
            0 -> displayInHouseSimpleBanner(filteredInHouseApps)
            1 -> displayInHouseMultipleAdBanner(filteredInHouseApps)
        }
    }

    private fun displayInHouseSimpleBanner(filteredInHouseApps: List<AdModel.AppDetail>) {
        val nonNullActivity = activity.takeIf { !it.isFinishing && !it.isDestroyed } ?: return
        // This single-app layout shows one app picked at random from the candidates.
        val randomAdDetail = filteredInHouseApps.random(Random)

        val inHouseBinding = LayoutBannerAdBinding.inflate(nonNullActivity.layoutInflater, null, false)
            .apply {
                btnInstall.applyTint()
                ivAppIcon.load(randomAdDetail.appIconUrl ?: "")
                tvAppTitle.text = randomAdDetail.name
                tvAppDescription.text = randomAdDetail.shortDescription
                root.setOnClickListener {
                    val params = mapOf(
                        "adType" to BannerAdType.inHouseBanner.toString(),
                        "adLayout" to "SimpleBanner"
                    )

                    // The activity is checked again at click time, because the click can arrive
                    // long after the view was built.
                    activity.takeIf { !it.isFinishing && !it.isDestroyed }?.let { nonNullActivity ->
                        AnalyticsManager.logEvent(nonNullActivity, "ad_click", params)
                        Utils.openAppInPlayStore(
                            nonNullActivity,
                            randomAdDetail.packageName ?: "",
                            BannerAdType.inHouseBanner.toString(),
                            "SimpleBanner"
                        )
                    }
                }
            }

        adView = inHouseBinding.root
        adView?.let { callback(it) }

        val params = mapOf(
            "adType" to BannerAdType.inHouseBanner.toString(),
            "adLayout" to "SimpleBanner"
        )

        // The impression is logged once per display, after the view has been handed to callback.
        AnalyticsManager.logEvent(nonNullActivity, "ad_impression", params)

        /** start the timer */
        startTimerForInHouseAd()
    }

    private fun displayInHouseMultipleAdBanner(filteredInHouseApps: List<AdModel.AppDetail>) {
        activity.takeIf { !it.isFinishing && !it.isDestroyed }?.let { nonNullActivity ->
            val inHouseBinding = LayoutBannerIconAdBinding.inflate(nonNullActivity.layoutInflater, null, false)
                .apply {
                    val params = mapOf(
                        "adType" to BannerAdType.inHouseBanner.toString(),
                        "adLayout" to "MultipleIconBanner"
                    )

                    /** Shuffle the display apps */
                    val filteredApps = filteredInHouseApps.shuffled()
                    // Each icon's click supplies its own packageName, which opens that app and
                    // logs the same click parameters.
                    rvBannerIconAd.adapter = BannerIconAdAdapter(filteredApps) { packageName ->
                        activity.takeIf { !it.isFinishing && !it.isDestroyed }?.let { clickActivity ->
                            AnalyticsManager.logEvent(clickActivity, "ad_click", params)

                            Utils.openAppInPlayStore(
                                clickActivity,
                                packageName,
                                BannerAdType.inHouseBanner.toString(),
                                "MultipleIconBanner"
                            )
                        }
                    }
                }

            adView = inHouseBinding.root
            adView?.let { callback(it) }

            val params = mapOf(
                "adType" to BannerAdType.inHouseBanner.toString(),
                "adLayout" to "MultipleIconBanner"
            )
            AnalyticsManager.logEvent(nonNullActivity, "ad_impression", params)

            /** start the timer */
            startTimerForInHouseAd()
        }
    }

    private fun startTimerForInHouseAd() {
        if (timerHelper == null) {
            // On expiry the in-house view is detached and state is cleared, so loadNextAd finds
            // currentAd null and restarts from the first entry rather than the next one.
            timerHelper = CountdownTimerHelper(object : CountdownTimerHelper.TimerListener {
                override fun onTimerFinished() {
                    Log.d(TAG, "Timer callback triggered!")
                    removeAdViewFromLayout()
                    onDestroy()
                    loadNextAd()
                }
            })
        }
        // Falls back to 30 when the config omits the refresh interval. Each call restarts the same
        // helper instance.
        timerHelper?.startTimer(bannerAd.inHouseBannerAdRefresh ?: 30)
    }

    fun hideBanner() {
        // Pausing the timer keeps a hidden in-house banner from refreshing while it is off screen.
        onPause()
        // Pause the AdView if it's an AdView
        if (adView is AdView) {
            (adView as AdView).pause()
        }
        adView?.gone()
    }

    fun showBanner() {
        onResume()
        // Resume the AdView if it's an AdView
        if (adView is AdView) {
            (adView as AdView).resume()
        }
        // Resumes the timer and any SDK banner before making the view visible again, mirroring
        // hideBanner.
        adView?.visible()
    }

    /**
     * Detaches the current view from its container so it leaves the screen before onDestroy drops
     * the reference.
     */
    private fun removeAdViewFromLayout() {
        // Check if adView has a parent, then remove it
        val parent = adView?.parent as ViewGroup?
        parent?.removeView(adView)
    }

    fun onResume() {
        timerHelper?.resumeTimer()
    }

    fun onPause() {
        timerHelper?.pauseTimer()
    }

    fun onDestroy() {
        // Only AdView and NativeAdView are destroyed; any other view is only dereferenced.
        when (adView) {
            is AdView -> {
                (adView as AdView).destroy()
            }
            is NativeAdView -> {
                (adView as NativeAdView).destroy()
            }
        }

        adView = null
        // Clearing currentAd makes the next loadNextAd start at the first entry again.
        currentAd = null
        // The timer is stopped but kept, so startTimerForInHouseAd reuses it.
        timerHelper?.stopTimer()
    }

    companion object {
        private const val TAG = "BannerAdHelper"
    }
}
