/*
 * Builds an in-house interstitial from an AppDetail passed as JSON in KEY_GAME_TO_SHOW. It fills
 * icon, title and description, and feeds the promo images, shuffled, to a pager that the adapter
 * auto-scrolls. Taps on the root log ad_click and go to Utils.openAppInPlayStore, and showing the
 * ad logs ad_impression. The close button waits KEY_CLOSE_BUTTON_TIMER seconds (default 5).
 * onDestroy stops the auto-scroll that onCreate started.
 */
package com.dalrotix.lib.ui.activities

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.dalrotix.lib.AnalyticsManager
import com.dalrotix.lib.BaseApplication
import com.dalrotix.lib.adapters.ViewPagerImageAdapter
import com.dalrotix.lib.data.model.AdModel.AppDetail
import com.dalrotix.lib.data.model.InterstitialAdType
import com.dalrotix.lib.databinding.ActivityPortraitForLandscapeGameBinding
import com.dalrotix.lib.extensions.applyTint
import com.dalrotix.lib.extensions.load
import com.dalrotix.lib.utils.LayoutConstants
import com.dalrotix.lib.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Portrait in-house interstitial for one app, with its screenshots in an auto-scrolling pager.
 */
class PortraitActivityForLandscapeGame : MyAdActivity() {

    private val binding by lazy {
        ActivityPortraitForLandscapeGameBinding.inflate(layoutInflater)
    }

    /**
     * Held in a field so onDestroy can stop its auto-scroll; it stays null when no ad was parsed
     * and the activity finished early.
     */
    private var adapter: ViewPagerImageAdapter? = null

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
        // Gson needs the TypeToken for the target type. A JSON null gives no ad and the activity
        // finishes; malformed JSON throws from fromJson.
        val ad: AppDetail? = json?.let {
            val type = object : TypeToken<AppDetail>() {}.type
            Gson().fromJson<AppDetail>(it, type)
        }

        val timerValue = intent.getIntExtra("KEY_CLOSE_BUTTON_TIMER", 5)

        // The same params tag both analytics events with the in-house type and this layout's
        // constant.
        val params = mapOf(
            "adType" to InterstitialAdType.inHouseInterstitial.toString(),
            "adLayout" to LayoutConstants.PORTRAIT_ACTIVITY_FOR_LANDSCAPE_GAME
        )

        ad?.let { app ->
            binding.apply {
                btnInstall.applyTint()
                ivAppIcon.load(app.appIconUrl ?: "")

                tvAppTitle.text = app.name
                tvAppDescription.text = app.shortDescription

                // Null URLs are dropped and the order is shuffled on every launch; with no URLs
                // the pager gets an empty list.
                val images = app.promoImageUrls?.filterNotNull()?.shuffled() ?: emptyList()
                adapter = ViewPagerImageAdapter(images)
                pagerScreenshot.adapter = adapter
                // With user input off, page changes come only from code, such as the adapter's
                // auto-scroll started next.
                pagerScreenshot.isUserInputEnabled = false
                adapter?.startAutoScroll(3)

                // Logs the click with the shared params, then passes the package name, or an empty
                // string, to the store helper.
                root.setOnClickListener {
                    AnalyticsManager.logEvent(this@PortraitActivityForLandscapeGame, "ad_click", params)
                    Utils.openAppInPlayStore(
                        this@PortraitActivityForLandscapeGame,
                        app.packageName ?: "",
                        InterstitialAdType.inHouseInterstitial.toString(),
                        LayoutConstants.PORTRAIT_ACTIVITY_FOR_LANDSCAPE_GAME
                    )
                }

                // Values of 0 or less leave the close button enabled from the start.
                timerButton.setDuration(timerValue)
                (applicationContext as? BaseApplication)?.primaryColor?.let { color ->
                    timerButton.setCircleColor(color)
                }
                timerButton.setOnCloseClickListener {
                    finish()
                }
            }

            // The impression is logged only when an ad was parsed and the views were filled.
            AnalyticsManager.logEvent(this, "ad_impression", params)
        } ?: run {
            finish()
        }
    }

    /**
     * Stops the scrolling the adapter started before the activity is torn down; when no adapter
     * was made, the null check skips the call.
     */
    override fun onDestroy() {
        adapter?.stopAutoScroll()
        super.onDestroy()
    }
}
