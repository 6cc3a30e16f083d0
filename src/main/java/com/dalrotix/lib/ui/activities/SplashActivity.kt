/*
 * Sets up an AdManager with an empty list, the companion's default config and a listener, then
 * calls init(). The listener adds each banner view it receives to the bottom of mainLayoput and
 * only logs when initialization completes. defaultAdConfig builds one entry per ad format through
 * the ads helper; each type string comes from that format's enum value.
 */
package com.dalrotix.lib.ui.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.dalrotix.lib.AdManager
import com.dalrotix.lib.DefaultAdConfig
import com.dalrotix.lib.data.model.AdModel.AllAds
import com.dalrotix.lib.data.model.AppOpenAdType
import com.dalrotix.lib.data.model.BannerAdType
import com.dalrotix.lib.data.model.BoxAdType
import com.dalrotix.lib.data.model.InterstitialAdType
import com.dalrotix.lib.data.model.LevelCompleteAdType
import com.dalrotix.lib.data.model.RewardedAdType
import com.dalrotix.lib.data.model.RewardedInterstitialAdType
import com.dalrotix.lib.databinding.ActivitySplashBinding
import com.dalrotix.lib.utils.Log

/**
 * The launcher: plays the host game's part. It builds AdManager in onCreate (AdManager registers for
 * activity results, so it must exist before STARTED), puts the banner at the bottom and starts init().
 */
class SplashActivity : MyAdActivity() {

    private val binding by lazy { ActivitySplashBinding.inflate(layoutInflater) }

    /** Where the host game reaches the ads. */
    lateinit var adManager: AdManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The listener closes over binding, which is already inflated by setContentView above, so
        // banner callbacks can add views to it.
        adManager = AdManager(this, emptyList(), defaultAdConfig, object : AdManager.AdListener {
            override fun onBannerAdLoaded(view: View) {
                // Full width, wrapped height and ALIGN_PARENT_BOTTOM pin the banner to the bottom
                // edge. Each callback adds another view, and nothing here removes an earlier
                // banner.
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) }
                binding.mainLayoput.addView(view, params)
            }

            override fun onInitializationComplete() {
                Log.d("onInitializationComplete() called")
            }
        })
        // init() runs last, once the content view is set and the lateinit adManager field is
        // assigned.
        adManager.init()
    }

    companion object {
        /**
         * Wraps a single entry in a list, turning type into its string with toString(). That is
         * the same form the helpers compare adType against, such as
         * RewardedAdType.rewarded.toString().
         */
        private fun ads(type: Any, unitId: String) = listOf(AllAds.Ad(type.toString(), unitId))

        /** The host's fallback when no placements can be had: one AdMob entry per format. */
        val defaultAdConfig = DefaultAdConfig(
            internetRequired = false,
            enablePushNotification = true,
            bannerAd = AllAds.BannerAd(ads(BannerAdType.banner, "default-banner")),
            interstitialAd = AllAds.InterstitialAd(ads(InterstitialAdType.interstitial, "default-interstitial")),
            levelCompletedAd = AllAds.InterstitialAd(ads(LevelCompleteAdType.levelCompleted, "default-level-completed")),
            boxAd = AllAds.BoxAd(ads(BoxAdType.box, "default-box")),
            rewardedAd = AllAds.RewardAd(ads(RewardedAdType.rewarded, "default-rewarded")),
            rewardedInterstitialAd = AllAds.RewardInterstitial(ads(RewardedInterstitialAdType.rewardedInterstitial, "default-rewarded-interstitial")),
            appOpenAd = AllAds.AppOpenAd(ads(AppOpenAdType.appOpenAd, "default-app-open")),
        )
    }
}
