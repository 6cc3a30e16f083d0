/*
 * Loads one box-sized ad from a configured list, in order, and shows it inside a confirmation
 * dialog. The constructor cleans the list and starts loading, and loadNextAd picks the current
 * entry. loadAd then routes by the entry's type to either a network medium-rectangle AdView or an
 * inflated in-house app card, and a failure on either path steps on to the next entry until one
 * loads or the list runs out. The loaded view is held in adView, which showBoxDialog attaches to a
 * dialog and detaches again when a button is pressed. The host forwards its lifecycle to onResume,
 * onPause and onDestroy.
 */
package com.dalrotix.lib.helpers

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.dalrotix.lib.AnalyticsManager
import com.dalrotix.lib.data.model.AdModel
import com.dalrotix.lib.data.model.BoxAdType
import com.dalrotix.lib.databinding.DialogBoxAdBinding
import com.dalrotix.lib.databinding.LayoutBoxAdBinding
import com.dalrotix.lib.extensions.load
import com.dalrotix.lib.extensions.safe
import com.dalrotix.lib.utils.Log
import com.dalrotix.lib.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Locale

class BoxAdHelper(
    private val activity: FragmentActivity, boxAd: AdModel.AllAds.BoxAd, private val allInHouseApps: List<AdModel.AppDetail>
) {

    companion object {
        private const val TAG = "BoxAdHelper"
    }

    /**
     * Stays null until an ad has really loaded. loadNextAd treats a non-null value as a reason not
     * to advance, and the same view is moved from dialog to dialog, so it must be detached before
     * it is added again.
     */
    private var adView: View? = null
    private var currentAd: AdModel.AllAds.Ad? = null
    var ads: List<AdModel.AllAds.Ad> = emptyList()

    init {
        boxAd.ads?.let {
            ads = it.filterNotNull()
        }
        // Without this, equal entries make indexOf always return the first copy, so stepping past
        // a failed duplicate would never move forward.
        ads = ads.distinct()
        loadNextAd()
    }

    private fun loadNextAd() {
        if (ads.isNotEmpty()) {
            if (currentAd == null) {
                currentAd = ads.first()
            } else {
                // Worked example: ads [A box, B inHouseBox]. A fails, so index 0 moves to B. If B
                // then finds no matching apps, index 1 is the last one, onDestroy clears
                // currentAd, and nothing more is requested. An index of -1 leaves currentAd
                // unchanged and reloads it.
                val currentIndex = ads.indexOf(currentAd)
                if (currentIndex != -1) {
                    if (adView != null) return
                    if (currentIndex + 1 < ads.size) {
                        currentAd = ads[currentIndex + 1]
                    } else {
                        // No more ads to load
                        onDestroy()
                    }
                }
            }
            // After onDestroy, currentAd is null, so loadAd requests nothing more.
            loadAd()
        }
    }

    private fun loadAd() {
        activity.safe?.runOnUiThread {
            // Types are compared as strings against the enum names. A null type maps to "" and
            // falls to else, which skips an unknown entry but stops once currentAd is null.
            when (currentAd?.adType ?: "") {
                BoxAdType.box.toString() -> {
                    val adId = currentAd?.adUnitId ?: ""
                    loadNormalBox(adId)
                }

                BoxAdType.inHouseBox.toString() -> {
                    loadInHouseBox()
                }

                else -> if (currentAd != null) loadNextAd()
            }
        }
    }

    private fun loadNormalBox(adId: String) {
        if (activity.isFinishing || activity.isDestroyed) return

        val bannerView = AdView(activity).apply {
            adSize = AdSize.MEDIUM_RECTANGLE
            adUnitId = adId

            val adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    val index = ads.indexOf(currentAd)
                    Log.e(TAG, "Admob ads: BoxAd onAdLoaded for index: $index")
                    // Only success publishes the view. Until then showBoxDialog finds adView null
                    // and shows an empty ad area.
                    adView = this@apply
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    val index = ads.indexOf(currentAd)
                    Log.e(
                        TAG, String.format(
                            Locale.getDefault(),
                            "onAdFailedToLoad BoxAd message: (%s), index: (%d)",
                            loadAdError.message,
                            index
                        )
                    )
                    // Try loading next ad if current one fails
                    loadNextAd()
                }
            }
            this.adListener = adListener
        }
        bannerView.loadAd(AdRequest.Builder().build())
    }

    private fun loadInHouseBox() {
        if (activity.isFinishing || activity.isDestroyed) return

        val inHouseIds = currentAd?.apps?.filterNotNull() ?: emptyList()

        if (inHouseIds.isEmpty()) {
            Log.e(TAG, "loadInHouseBox: No Ad IDs returned for the in house ad type.")
            loadNextAd()
            return
        }
        val appDetails = mutableListOf<AdModel.AppDetail>()
        allInHouseApps.forEach { app ->
            if (inHouseIds.contains(app.id)) {
                appDetails.add(app)
            }
        }
        if (appDetails.isEmpty()) {
            Log.e(TAG, "loadInHouseBox: No Ad IDs of in house type matched with appDetails array.")
            loadNextAd()
            return
        }
        // A random matching app is picked on each load, so reloading when the dialog is dismissed
        // can show a different app.
        val app = appDetails.random()
        val binding = LayoutBoxAdBinding.inflate(activity.layoutInflater, null, false)
        val eventData: Map<String, String> = mapOf(
            "adType" to BoxAdType.inHouseBox.toString(),
            "adLayout" to "SimpleBoxBanner"
        )
        binding.apply {
            ivAppIcon.load(app.appIconUrl ?: "")
            tvAppTitle.text = app.name
            tvAppDescription.text = app.shortDescription
            root.setOnClickListener {
                if (activity.isFinishing || activity.isDestroyed) return@setOnClickListener
                AnalyticsManager.logEvent(activity, "ad_click", eventData)
                Utils.openAppInPlayStore(
                    activity,
                    app.packageName ?: "",
                    BoxAdType.inHouseBox.toString(),
                    "SimpleBoxBanner"
                )
            }
        }
        // Set synchronously, unlike the network path, so an in-house ad is ready as soon as this
        // returns.
        adView = binding.root
    }

    fun showBoxDialog(callback: (complete: Boolean) -> Unit) {
        if (activity.isFinishing || activity.isDestroyed) return
        val binding = DialogBoxAdBinding.inflate(activity.layoutInflater)
        val dialog = AlertDialog.Builder(activity)
            .setView(binding.root)
            .setCancelable(false)
            .create()

        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setDimAmount(0.9f)
        dialog.show()
        // Sizes the shown window to full width, with height fitted to the content.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        // A network AdView is not reloaded here; the next dialog reuses the same loaded view.
        dialog.setOnDismissListener {
            // Reload in-house only after closing the current dialog.
            if (currentAd?.adType == BoxAdType.inHouseBox.toString()) {
                loadInHouseBox()
            }
        }
        binding.apply {
            // Detaching first lets the same adView be added to a later dialog, since a view that
            // still has a parent cannot be added to another ViewGroup. The callback gets true here
            // and false for the negative button.
            btnPositive.setOnClickListener {
                removeAdViewFromLayout()
                dialog.dismiss()
                callback(true)
            }
            btnNegative.setOnClickListener {
                removeAdViewFromLayout()
                dialog.dismiss()
                callback(false)
            }
            // With no loaded ad the dialog still appears, just with adLayout empty. An impression
            // is logged only for an in-house ad that was actually attached.
            adView?.let {
                removeAdViewFromLayout()
                adLayout.addView(adView)
                if (isCurrentInHouseAd()) {
                    val eventData: Map<String, String> = mapOf(
                        "adType" to BoxAdType.inHouseBox.toString(),
                        "adLayout" to "SimpleBoxBanner"
                    )
                    AnalyticsManager.logEvent(
                        activity,
                        "ad_impression",
                        eventData
                    )
                }
            }
        }
    }

    private fun isCurrentInHouseAd(): Boolean {
        return currentAd?.adType == BoxAdType.inHouseBox.toString()
    }

    private fun removeAdViewFromLayout() {
        val ad = adView ?: return
        (ad.parent as? ViewGroup)?.removeView(ad)
    }

    /**
     * Only a network AdView has lifecycle hooks. An in-house card is a plain view and is left
     * alone.
     */
    fun onResume() {
        (adView as? AdView)?.resume()
    }

    fun onPause() {
        (adView as? AdView)?.pause()
    }

    /**
     * Clearing currentAd ends the chain at loadNextAd's final loadAd call. A later loadNextAd call
     * would start again from the first ad.
     */
    fun onDestroy() {
        (adView as? AdView)?.destroy()
        adView = null
        currentAd = null
    }

}
