package com.dalrotix.lib.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.ads.AdSize
import java.net.URLEncoder

object Utils {

    /**
     * Opens the store page of packageName with a referrer naming the ad type and layout. Falls
     * back to the web page when no store app handles market:// links.
     */
    fun openAppInPlayStore(context: Context, packageName: String, adType: String, adLayout: String) {
        val referrer = URLEncoder.encode("utm_source=$adType&utm_medium=$adLayout", "UTF-8")
        val query = "?id=$packageName&referrer=$referrer"
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details$query")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details$query"))
            )
        }
    }

    /** An anchored adaptive banner size for the full screen width in dp. */
    fun getAdaptiveAdSize(activity: Activity): AdSize {
        val displayMetrics = activity.resources.displayMetrics
        val adWidth = (displayMetrics.widthPixels / displayMetrics.density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }
}
