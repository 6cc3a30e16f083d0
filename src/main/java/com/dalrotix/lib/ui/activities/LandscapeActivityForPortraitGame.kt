/*
 * Shows a single in-house app promotion inside a landscape layout, using an auto-scrolling image
 * pager without the carousel effect. onCreate decodes one AppDetail from a JSON extra and fills
 * the icon, texts and pager. It makes the root open the store listing after logging ad_click, then
 * configures the timer close button. If no app decodes, the activity finishes. The adapter field
 * lets onDestroy stop the auto-scroll that onCreate started.
 */
package com.dalrotix.lib.ui.activities

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.dalrotix.lib.AnalyticsManager
import com.dalrotix.lib.BaseApplication
import com.dalrotix.lib.adapters.ViewPagerImageAdapter
import com.dalrotix.lib.data.model.AdModel.AppDetail
import com.dalrotix.lib.data.model.InterstitialAdType
import com.dalrotix.lib.databinding.ActivityLandscapeForPortraitGameBinding
import com.dalrotix.lib.extensions.applyTint
import com.dalrotix.lib.extensions.load
import com.dalrotix.lib.utils.LayoutConstants
import com.dalrotix.lib.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LandscapeActivityForPortraitGame : MyAdActivity() {

    private val binding by lazy {
        ActivityLandscapeForPortraitGameBinding.inflate(layoutInflater)
    }

    /**
     * This stays null when no app is decoded, in which case onDestroy has nothing to stop.
     */
    private var adapter: ViewPagerImageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // The callback stays enabled, so back presses do nothing until
        // timerButton.isCloseEnabled() is true.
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
        val ad: AppDetail? = json?.let {
            val type = object : TypeToken<AppDetail>() {}.type
            // The resulting ad is null when the extra is missing or decodes to null, which sends
            // control to finish() below.
            Gson().fromJson<AppDetail>(it, type)
        }


        val timerValue = intent.getIntExtra("KEY_CLOSE_BUTTON_TIMER", 5)

        // Map to store event parameters
        val params = mapOf(
            "adType" to InterstitialAdType.inHouseInterstitial.toString(),
            "adLayout" to LayoutConstants.LANDSCAPE_ACTIVITY_FOR_PORTRAIT_GAME
        )

        ad?.let { app ->
            binding.apply {
                btnInstall.applyTint()
                ivAppIcon.load(app.appIconUrl ?: "")

                tvAppTitle.text = app.name
                tvAppDescription.text = app.shortDescription

                // Null entries are removed and the order is shuffled. A null list yields an empty
                // pager rather than a crash.
                val images = app.promoImageUrls?.filterNotNull()?.shuffled() ?: emptyList()
                adapter = ViewPagerImageAdapter(images)
                pagerScreenshot.adapter = adapter
                // User swipes are disabled, so only startAutoScroll(3) moves the pages.
                pagerScreenshot.isUserInputEnabled = false
                adapter?.startAutoScroll(3)


                // Tapping anywhere on the root logs ad_click and then opens the store page. A null
                // package name is passed as an empty string.
                root.setOnClickListener {
                    AnalyticsManager.logEvent(
                        this@LandscapeActivityForPortraitGame,
                        "ad_click",
                        params
                    )
                    Utils.openAppInPlayStore(
                        this@LandscapeActivityForPortraitGame,
                        app.packageName ?: "",
                        InterstitialAdType.inHouseInterstitial.toString(),
                        LayoutConstants.LANDSCAPE_ACTIVITY_FOR_PORTRAIT_GAME
                    )
                }

                timerButton.setDuration(timerValue)
                val baseApplication = applicationContext as? BaseApplication
                // The colour is applied to the timer circle only when the application is a
                // BaseApplication with a non-null primaryColor.
                baseApplication?.primaryColor?.let { color ->
                    timerButton.setCircleColor(color)
                }
                timerButton.setOnCloseClickListener {
                    finish()
                }
            }

            // Log ad view (impression)
            AnalyticsManager.logEvent(this, "ad_impression", params)
        } ?: run {
            // This runs when ad is null, before any views are filled or an impression is logged.
            finish()
        }
    }

    override fun onDestroy() {
        // Stops the auto-scroll started in onCreate before the activity is torn down.
        adapter?.stopAutoScroll()
        super.onDestroy()
    }

}
