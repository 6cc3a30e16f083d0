/*
 * Shows a single in-house app promotion with icon, title, description and an auto-scrolling
 * carousel of promo images, read from a JSON intent extra. onCreate decodes the extra and fills
 * the views. It makes the whole root tappable to log an ad_click and open the store page, then
 * sets up the timer close button. Without a decoded app, it finishes immediately. The carousel
 * adapter is kept in a field so that onDestroy can stop its auto-scroll.
 */
package com.dalrotix.lib.ui.activities

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.dalrotix.lib.AnalyticsManager
import com.dalrotix.lib.BaseApplication
import com.dalrotix.lib.adapters.ViewPagerImageAdapter
import com.dalrotix.lib.data.model.AdModel.AppDetail
import com.dalrotix.lib.data.model.InterstitialAdType
import com.dalrotix.lib.databinding.ActivityLandscapeForLandscapeGameBinding
import com.dalrotix.lib.extensions.applyTint
import com.dalrotix.lib.extensions.load
import com.dalrotix.lib.extensions.ViewPagerExtensions
import com.dalrotix.lib.utils.LayoutConstants
import com.dalrotix.lib.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LandscapeActivityForLandscapeGame : MyAdActivity() {

    private val binding by lazy {
        ActivityLandscapeForLandscapeGameBinding.inflate(layoutInflater)
    }

    /**
     * This is only assigned when an app is decoded. It stays null otherwise, so the stopAutoScroll
     * call in onDestroy is skipped.
     */
    private var adapter: ViewPagerImageAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Back presses are consumed and only finish the activity once the timer button reports
        // that closing is enabled.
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
        // A missing extra, or JSON that Gson decodes to null, leaves ad null and leads to finish()
        // below.
        val ad: AppDetail? = json?.let {
            val type = object : TypeToken<AppDetail>() {}.type
            Gson().fromJson<AppDetail>(it, type)
        }


        val timerValue = intent.getIntExtra("KEY_CLOSE_BUTTON_TIMER", 5)

        // Map to store event parameters
        val params = mapOf(
            "adType" to InterstitialAdType.inHouseInterstitial.toString(),
            "adLayout" to LayoutConstants.LANDSCAPE_ACTIVITY_FOR_LANDSCAPE_GAME
        )

        ad?.let { app ->
            binding.apply {
                btnInstall.applyTint()
                ivAppIcon.load(app.appIconUrl ?: "")

                tvAppTitle.text = app.name
                tvAppDescription.text = app.shortDescription

                //region ViewPager
                val images = app.promoImageUrls?.filterNotNull()?.shuffled() ?: emptyList()
                // Null URLs are dropped and the rest are shuffled. A missing list becomes an empty
                // one, so the adapter never receives null.
                adapter = ViewPagerImageAdapter(images)
                // with brings the extension functions declared in ViewPagerExtensions into scope,
                // so addCarouselEffect can be called on the pager.
                with(ViewPagerExtensions) {
                    pagerScreenshot.addCarouselEffect(true, false)
                }
                pagerScreenshot.adapter = adapter
                // Swiping is disabled, so pages only move through the adapter's auto-scroll
                // started on the next line.
                pagerScreenshot.isUserInputEnabled = false
                adapter?.startAutoScroll(3)

                // The whole root is the click target. Each tap logs ad_click with the shared
                // params before opening the store listing.
                root.setOnClickListener {
                    AnalyticsManager.logEvent(this@LandscapeActivityForLandscapeGame, "ad_click", params)
                    Utils.openAppInPlayStore(
                        this@LandscapeActivityForLandscapeGame,
                        app.packageName ?: "",
                        InterstitialAdType.inHouseInterstitial.toString(),
                        LayoutConstants.LANDSCAPE_ACTIVITY_FOR_LANDSCAPE_GAME
                    )
                }
                //endregion

                //region Configure timer and close listener
                timerButton.setDuration(timerValue)
                val baseApplication = applicationContext as? BaseApplication
                // Unlike the grid screen, only the timer circle takes the application colour. The
                // title keeps its layout colour.
                baseApplication?.primaryColor?.let { color ->
                    timerButton.setCircleColor(color)
                }
                timerButton.setOnCloseClickListener {
                    finish()
                }
                //endregion
            }

            // Log ad view (impression)
            AnalyticsManager.logEvent(this, "ad_impression", params)

        } ?: run {
            finish()  // Close the activity if no app detail found
        }
    }

    override fun onDestroy() {
        // The auto-scroll is stopped before super.onDestroy, while the adapter and pager still
        // exist.
        adapter?.stopAutoScroll()
        super.onDestroy()
    }
}
