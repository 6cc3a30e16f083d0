/*
 * Describes an ad configuration payload whose fields are mapped by Gson through their
 * SerializedName keys, with nested types for each ad placement, the details of promoted apps and
 * the cross-promotion id lists. Every field is nullable, so any key may be absent. The computed
 * moreAppsList joins the MoreApps id list against appDetails to build the promoted apps, with
 * recommended ones first. AppDetail can warm Glide's cache with its icon, banner and promo images
 * before they are shown.
 */
package com.dalrotix.lib.data.model

import android.content.Context
import com.dalrotix.lib.utils.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.annotations.SerializedName

/**
 * Callers must handle null for every property, because any key may be missing from the payload.
 */
data class AdModel(
    @SerializedName("account_id")
    val accountId: Any? = null,
    @SerializedName("package_name")
    val packageName: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("appVersion")
    val appVersion: Int? = null,
    @SerializedName("internetRequired")
    val internetRequired: Boolean? = null,
    @SerializedName("appRating")
    val appRating: Boolean? = null,
    @SerializedName("primary_color")
    val primaryColor: String? = null,
    @SerializedName("secondary_color")
    val secondaryColor: String? = null,
    @SerializedName("allAds")
    val allAds: AllAds? = null,
    @SerializedName("crossPromotion")
    val moreApps: MoreApps? = null,
    @SerializedName("appDetails")
    val appDetails: List<AppDetail>? = null
) {

    /**
     * Recomputed and logged on every access, with no caching. It returns an empty list when there
     * are no ids or no id matches.
     */
    val moreAppsList: List<AppDetail>
        get() {
        Log.d("getMoreAppsList() called")
        // Null entries are dropped from both lists, so the id matching below never sees a null
        // element.
        val appDetailsList = appDetails?.filterNotNull() ?: emptyList()
        val inHouseAdsTypeIds: List<Int> =
            moreApps?.moreApps?.filterNotNull() ?: emptyList()

        // Reached when moreApps is null, its moreApps list is null, or that list is empty.
        if (inHouseAdsTypeIds.isEmpty()) {
            Log.e("getMoreAppsList: No Ad IDs returned for the in house ad type.")
            return emptyList()
        }

        // Matching keeps appDetails order, not the order of the id list. An AppDetail whose id is
        // null never matches, because the id list holds no nulls.
        val matchingApps = appDetailsList.filter { inHouseAdsTypeIds.contains(it.id) }

        if (matchingApps.isEmpty()) {
            Log.e("getMoreAppsList: No Ad IDs of in house type matched with appDetails array.")
            return emptyList()
        }

        // Recommended apps are placed before the others
        return matchingApps.sortedWith(compareBy {
            // Sort key 0 puts recommended apps first and 1 puts the rest after. Because sortedWith
            // is stable, each group keeps its order. Example: matches with ids [3, 5, 7] and
            // recommended [7] give keys [1, 1, 0] and the result [7, 3, 5].
            val recommendedApps: List<Int> = moreApps?.recommended ?: emptyList()
            if (recommendedApps.contains(it.id)) 0 else 1
        })
    }


    /**
     * Groups the settings for each placement. levelCompleteAd reuses the InterstitialAd shape
     * under the "levelCompletedAd" key.
     */
    data class AllAds(
        @SerializedName("bannerAd")
        val bannerAd: BannerAd? = null,
        @SerializedName("interstitialAd")
        val interstitialAd: InterstitialAd? = null,
        @SerializedName("levelCompletedAd")
        val levelCompleteAd: InterstitialAd? = null,
        @SerializedName("boxAd")
        val boxAd: BoxAd? = null,
        @SerializedName("rewardAd")
        val rewardAd: RewardAd? = null,
        @SerializedName("rewardInterstitial")
        val rewardInterstitial: RewardInterstitial? = null,
        @SerializedName("appOpenAd")
        val appOpenAd: AppOpenAd? = null,
        @SerializedName("splashBannerAd")
        val splashBannerAd: SplashBannerAd? = null,
        @SerializedName("inHouseIconAd")
        val inHouseIconAd: InHouseIconAd? = null,
    ) {

        /**
         * Holds the candidate ad units plus a refresh value that this file does not read.
         */
        data class BannerAd(
            @SerializedName("ads")
            val ads: List<Ad>? = null,
            @SerializedName("inHouseBannerAdRefresh")
            val inHouseBannerAdRefresh: Int? = null
        )

        data class InterstitialAd(
            @SerializedName("ads")
            val ads: List<Ad>? = null,
            @SerializedName("interstitialCloseTimer")
            val interstitialCloseTimer: Int? = null
        )

        data class BoxAd(
            @SerializedName("ads")
            val ads: List<Ad>? = null,
            @SerializedName("inHouseBoxAdRefresh")
            val inHouseBoxAdRefresh: Int? = null
        )

        data class RewardAd(
            @SerializedName("ads")
            val ads: List<Ad>? = null,
            @SerializedName("rewardsAdCloseTimer")
            val rewardsAdCloseTimer: Int? = null
        )

        data class RewardInterstitial(
            @SerializedName("ads")
            val ads: List<Ad>? = null,
            @SerializedName("rewardInterstitialCloseTimer")
            val rewardInterstitialCloseTimer: Int? = null
        )

        data class AppOpenAd(
            @SerializedName("ads")
            val ads: List<Ad>? = null
        )

        /**
         * Entries are untyped, so Gson keeps whatever JSON values it finds.
         */
        data class SplashBannerAd(
            @SerializedName("ads")
            val ads: List<Any?>? = null
        )

        data class InHouseIconAd(
            @SerializedName("ads")
            val ads: List<Any?>? = null,
            @SerializedName("inHouseIconAdRefresh")
            val inHouseIconAdRefresh: Int? = null
        )

        /**
         * One ad unit entry: its type string, unit id and a list of integer ids.
         */
        data class Ad(
            @SerializedName("adtype")
            val adType: String? = null,
            @SerializedName("adunitid")
            val adUnitId: String? = null,
            @SerializedName("apps")
            val apps: List<Int>? = null
        )
    }

    /**
     * The id is the key matched against the MoreApps id lists in moreAppsList.
     */
    data class AppDetail(
        @SerializedName("id")
        val id: Int? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("package_name")
        val packageName: String? = null,
        @SerializedName("app_icon_url")
        val appIconUrl: String? = null,
        @SerializedName("promo_image_urls")
        val promoImageUrls: List<String>? = null,
        @SerializedName("icon_ad_urls")
        val iconAdUrls: List<Any?>? = null,
        @SerializedName("app_banner_urls")
        val appBannerUrls: List<String>? = null,
        @SerializedName("promo_video_urls")
        val promoVideoUrls: List<String>? = null,
        @SerializedName("short_description")
        val shortDescription: String? = null,
        @SerializedName("gameOrientation")
        val gameOrientation: String? = null
    ){
        /**
         * Preloads the icon, then each banner, then each promo image. iconAdUrls and
         * promoVideoUrls are not preloaded.
         */
        fun preloadImagesInCache(context: Context) {
            preloadImage(context, appIconUrl)
            appBannerUrls?.forEach { preloadImage(context, it) }
            promoImageUrls?.forEach { preloadImage(context, it) }
        }

        /**
         * A null URL is skipped. preload fetches the image without a view target, and
         * DiskCacheStrategy.ALL keeps both the source data and the decoded resource on disk.
         */
        private fun preloadImage(context: Context, imageUrl: String?) {
            imageUrl?.let { url ->
                Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .preload()
            }
        }
    }

    /**
     * Only recommended and moreApps are read in this file: moreApps selects which AppDetails are
     * shown, and recommended moves some of them to the front.
     */
    data class MoreApps(
        @SerializedName("enabled")
        val enabled: Boolean? = null,
        @SerializedName("featured")
        val featured: Int? = null,
        @SerializedName("recommended")
        val recommended: List<Int>? = null,
        @SerializedName("moreApps")
        val moreApps: List<Int>? = null
    )
}
