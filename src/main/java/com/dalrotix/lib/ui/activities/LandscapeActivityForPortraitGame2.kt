package com.dalrotix.lib.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import com.dalrotix.lib.AnalyticsManager
import com.dalrotix.lib.BaseApplication
import com.dalrotix.lib.data.model.AdModel
import com.dalrotix.lib.data.model.InterstitialAdType
import com.dalrotix.lib.databinding.ActivityLandscapeForPortraitGame2Binding
import com.dalrotix.lib.databinding.ItemRecyclerviewImageBinding
import com.dalrotix.lib.extensions.applyTint
import com.dalrotix.lib.extensions.load
import com.dalrotix.lib.utils.LayoutConstants
import com.dalrotix.lib.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Full-screen in-house interstitial for one app passed as JSON in "KEY_GAME_TO_SHOW". Back presses
 * are swallowed, so the user leaves through the timer's close button; a missing extra ends the
 * activity at once.
 */
class LandscapeActivityForPortraitGame2 : MyAdActivity() {

    val binding by lazy { ActivityLandscapeForPortraitGame2Binding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Consumes back presses.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Left empty on purpose: with the callback enabled, back does nothing instead of
            // skipping the ad before the timer allows it.
            override fun handleOnBackPressed() {
            }
        })

        // Extract the app detail from the intent using Gson.
        val json = intent.getStringExtra("KEY_GAME_TO_SHOW")
        // A missing extra leaves this null, and the trailing "?: finish()" then closes the
        // activity without logging an impression.
        val loadedAppDetail: AdModel.AppDetail? =
            json?.let { Gson().fromJson(it, object : TypeToken<AdModel.AppDetail>() {}.type) }
        // Extract the close button timer from the intent or defaults to 5 seconds.
        val closeButtonTimer = intent.getIntExtra("KEY_CLOSE_BUTTON_TIMER", 5)

        // Check if the loaded app detail is not null.
        // If it's not null, proceed with populating the views.
        loadedAppDetail?.let { appDetail ->
            // Properties logged with the ad events.
            val eventProperties = mapOf(
                "adType" to InterstitialAdType.inHouseInterstitial.toString(),
                "adLayout" to LayoutConstants.LANDSCAPE_ACTIVITY_FOR_PORTRAIT_GAME2
            )

            // Apply the tint
            binding.btnInstall.applyTint()

            // Populate the fields in the views.
            binding.ivAppIcon.load(appDetail.appIconUrl ?: "")
            binding.tvAppTitle.text = appDetail.name
            binding.tvAppDescription.text = appDetail.shortDescription

            // Set up the RecyclerView for the images.
            binding.rvScreenshots.adapter =
                ImageAdAdapter((appDetail.promoImageUrls?.filterNotNull() ?: listOf()).shuffled())

            // Set up the click listener for the root view.
            binding.root.setOnClickListener {
                // The click is logged before the store opens. This screen stays open behind the
                // store, so returning shows the ad again.
                AnalyticsManager.logEvent(this, "ad_click", eventProperties)
                Utils.openAppInPlayStore(
                    this,
                    appDetail.packageName ?: "",
                    InterstitialAdType.inHouseInterstitial.toString(),
                    LayoutConstants.LANDSCAPE_ACTIVITY_FOR_PORTRAIT_GAME2
                )
            }

            // Set up the timer button.
            binding.timerButton.duration = closeButtonTimer
            (applicationContext as? BaseApplication)?.primaryColor?.let { binding.timerButton.setCircleColor(it) }
            // Apart from the missing-data case, this is the only call to finish() on this screen.
            binding.timerButton.setOnCloseClickListener {
                finish()
            }

            // Log the ad impression.
            AnalyticsManager.logEvent(this, "ad_impression", eventProperties)

        } ?: finish()
    }

    /**
     * Receives an already shuffled, null-free list, so screenshot order differs on each creation.
     */
    class ImageAdAdapter(private val images: List<String>) :
        RecyclerView.Adapter<ImageAdAdapter.ItemImageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemImageViewHolder {
            val binding = ItemRecyclerviewImageBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ItemImageViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ItemImageViewHolder, position: Int) {
            // With the item count equal to images.size the modulo never changes the index (e.g.
            // position 3 of 5 stays 3). An empty list gives a count of 0, so binding never runs
            // and never divides by zero.
            val actualPosition = getActualPosition(holder.adapterPosition)
            holder.binding.ivScreenshot.load(images[actualPosition])
        }

        override fun getItemCount(): Int {
            return images.size
        }

        // Helper method to get the actual image based on the position.
        private fun getActualPosition(currentPosition: Int): Int {
            return currentPosition % images.size
        }

        inner class ItemImageViewHolder(val binding: ItemRecyclerviewImageBinding) :
            RecyclerView.ViewHolder(binding.root)
    }

}
