/*
 * Reads an AppDetail from JSON in the KEY_GAME_TO_SHOW extra and fills the layout with its icon,
 * first banner image, title and short description. It then logs an ad_impression event. A tap on
 * the root logs ad_click and hands the package name to Utils.openAppInPlayStore. The close button
 * counts down KEY_CLOSE_BUTTON_TIMER seconds (5 if absent) before back or a tap can finish the
 * activity, and a missing ad finishes it at once.
 */
package com.dalrotix.lib.ui.activities

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.dalrotix.lib.AnalyticsManager
import com.dalrotix.lib.BaseApplication
import com.dalrotix.lib.data.model.AdModel.AppDetail
import com.dalrotix.lib.data.model.InterstitialAdType
import com.dalrotix.lib.databinding.ActivityPortraitForGameBannerBinding
import com.dalrotix.lib.extensions.applyTint
import com.dalrotix.lib.extensions.load
import com.dalrotix.lib.utils.LayoutConstants
import com.dalrotix.lib.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Portrait in-house interstitial for one app, showing its first banner image.
 */
class PortraitActivityForGameBanner : MyAdActivity() {

    private val binding by lazy {
        ActivityPortraitForGameBannerBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (binding.timerButton.isCloseEnabled()) {
                        finish()
                    }
                }
            }
        )

        val json = intent.getStringExtra("KEY_GAME_TO_SHOW")
        // The TypeToken gives Gson the target type. A JSON literal null yields a null ad and the
        // activity finishes, while malformed JSON makes fromJson throw.
        val ad: AppDetail? = json?.let {
            val type = object : TypeToken<AppDetail>() {}.type
            Gson().fromJson<AppDetail>(it, type)
        }

        val timerValue = intent.getIntExtra("KEY_CLOSE_BUTTON_TIMER", 5)

        // Shared by the impression and click events to tag the in-house interstitial type and this
        // layout.
        val params = mapOf(
            "adType" to InterstitialAdType.inHouseInterstitial.toString(),
            "adLayout" to LayoutConstants.PORTRAIT_ACTIVITY_FOR_GAME_BANNER
        )

        ad?.let { app ->
            binding.apply {
                btnInstall.applyTint()
                ivAppIcon.load(app.appIconUrl ?: "")
                // Only the first banner URL is used; a null or empty list passes an empty string
                // to load.
                ivBanner.load(app.appBannerUrls?.firstOrNull() ?: "")

                tvAppTitle.text = app.name
                tvAppDescription.text = app.shortDescription

                // The click is logged with the same params as the impression before handing off; a
                // missing package name is passed as an empty string.
                root.setOnClickListener {
                    AnalyticsManager.logEvent(this@PortraitActivityForGameBanner, "ad_click", params)
                    Utils.openAppInPlayStore(
                        this@PortraitActivityForGameBanner,
                        app.packageName ?: "",
                        InterstitialAdType.inHouseInterstitial.toString(),
                        LayoutConstants.PORTRAIT_ACTIVITY_FOR_GAME_BANNER
                    )
                }

                // A timer of 0 or less enables closing immediately, because setDuration clamps the
                // remaining seconds to 0.
                timerButton.setDuration(timerValue)
                (applicationContext as? BaseApplication)?.primaryColor?.let { color ->
                    timerButton.setCircleColor(color)
                }
                timerButton.setOnCloseClickListener {
                    finish()
                }
            }

            // Logged only on the path where an ad was parsed, after all views are filled.
            AnalyticsManager.logEvent(this, "ad_impression", params)
        } ?: run {
            finish()
        }
    }
}
