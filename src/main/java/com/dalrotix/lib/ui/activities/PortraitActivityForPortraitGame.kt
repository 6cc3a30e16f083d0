/*
 * Portrait in-house interstitial whose AppDetail arrives as JSON in the KEY_GAME_TO_SHOW extra.
 * The screenshots go to a list adapter in shuffled order, and the icon, title and description fill
 * the rest. A root tap logs ad_click and calls Utils.openAppInPlayStore with the package name, and
 * a successful setup logs ad_impression. Back and the close button work only after the
 * KEY_CLOSE_BUTTON_TIMER countdown (default 5), and a missing ad finishes the activity.
 */
package com.dalrotix.lib.ui.activities

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.dalrotix.lib.AnalyticsManager
import com.dalrotix.lib.BaseApplication
import com.dalrotix.lib.data.model.AdModel.AppDetail
import com.dalrotix.lib.data.model.InterstitialAdType
import com.dalrotix.lib.databinding.ActivityPortraitForPortraitGameBinding
import com.dalrotix.lib.extensions.applyTint
import com.dalrotix.lib.extensions.load
import com.dalrotix.lib.utils.LayoutConstants
import com.dalrotix.lib.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Portrait in-house interstitial for one app, with its screenshots in a horizontal list.
 */
class PortraitActivityForPortraitGame : MyAdActivity() {

    private val binding by lazy {
        ActivityPortraitForPortraitGameBinding.inflate(layoutInflater)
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
        // The TypeToken carries the target type to Gson. A JSON null produces no ad and finish()
        // below, while malformed JSON throws.
        val ad: AppDetail? = json?.let {
            val type = object : TypeToken<AppDetail>() {}.type
            Gson().fromJson<AppDetail>(it, type)
        }

        val timerValue = intent.getIntExtra("KEY_CLOSE_BUTTON_TIMER", 5)

        // These params go with both the impression and the click event.
        val params = mapOf(
            "adType" to InterstitialAdType.inHouseInterstitial.toString(),
            "adLayout" to LayoutConstants.PORTRAIT_ACTIVITY_FOR_PORTRAIT_GAME
        )

        ad?.let { app ->
            binding.apply {
                btnInstall.applyTint()
                ivAppIcon.load(app.appIconUrl ?: "")

                tvAppTitle.text = app.name
                tvAppDescription.text = app.shortDescription

                // Reuses the ImageAdAdapter nested in LandscapeActivityForPortraitGame2. Null URLs
                // are removed and the order is shuffled, so each launch can show a different
                // sequence.
                rvScreenshots.adapter = LandscapeActivityForPortraitGame2.ImageAdAdapter(
                    app.promoImageUrls?.filterNotNull()?.shuffled() ?: emptyList()
                )

                // The click is logged first, then the package name, or an empty string, goes to
                // the store helper with this layout's constant.
                root.setOnClickListener {
                    AnalyticsManager.logEvent(this@PortraitActivityForPortraitGame, "ad_click", params)
                    Utils.openAppInPlayStore(
                        this@PortraitActivityForPortraitGame,
                        app.packageName ?: "",
                        InterstitialAdType.inHouseInterstitial.toString(),
                        LayoutConstants.PORTRAIT_ACTIVITY_FOR_PORTRAIT_GAME
                    )
                }

                // The countdown starts immediately; a value of 0 or less allows closing at once.
                timerButton.setDuration(timerValue)
                (applicationContext as? BaseApplication)?.primaryColor?.let { color ->
                    timerButton.setCircleColor(color)
                }
                timerButton.setOnCloseClickListener {
                    finish()
                }
            }

            // Only reached when parsing gave an ad; otherwise the elvis branch finishes the
            // activity without logging.
            AnalyticsManager.logEvent(this, "ad_impression", params)
        } ?: run {
            finish()
        }
    }
}
