package com.dalrotix.lib

import com.dalrotix.lib.data.model.AdModel

/**
 * The host's fallback configuration, used when neither the API nor a cached response provides ads.
 */
data class DefaultAdConfig(
    val internetRequired: Boolean = false,
    val enablePushNotification: Boolean = false,
    val bannerAd: AdModel.AllAds.BannerAd? = null,
    val interstitialAd: AdModel.AllAds.InterstitialAd? = null,
    val levelCompletedAd: AdModel.AllAds.InterstitialAd? = null,
    val boxAd: AdModel.AllAds.BoxAd? = null,
    val rewardedAd: AdModel.AllAds.RewardAd? = null,
    val rewardedInterstitialAd: AdModel.AllAds.RewardInterstitial? = null,
    val appOpenAd: AdModel.AllAds.AppOpenAd? = null
)
