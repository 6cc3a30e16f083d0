/*
 * Requests native ads for one ad unit and hands each result to the listener: a loaded ad goes to
 * onPoolRefreshed and a failure's message goes to onAdFailedToLoad.
 */
package com.dalrotix.lib

import android.app.Activity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

class NativeAdPool(
    private val activity: Activity,
    private val adUnitId: String,
    private val poolRefreshListener: OnPoolRefreshedListener
) {

    interface OnPoolRefreshedListener {
        fun onPoolRefreshed(nativeAd: NativeAd)
        fun onAdFailedToLoad(message: String)
    }

    /**
     * Each call builds a new AdLoader for one request and keeps nothing, so holding on to or
     * destroying the ad is up to the listener.
     */
    fun loadNativeAd() {
        AdLoader.Builder(activity, adUnitId)
            .forNativeAd { ad -> poolRefreshListener.onPoolRefreshed(ad) }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(e: LoadAdError) {
                    poolRefreshListener.onAdFailedToLoad(e.message)
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}
