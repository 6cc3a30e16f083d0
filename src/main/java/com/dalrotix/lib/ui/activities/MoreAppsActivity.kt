package com.dalrotix.lib.ui.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrotix.lib.AnalyticsManager
import com.dalrotix.lib.BaseApplication
import com.dalrotix.lib.data.model.AdModel
import com.dalrotix.lib.data.model.MoreAppsAdType
import com.dalrotix.lib.databinding.ActivityMoreAppsBinding
import com.dalrotix.lib.databinding.ItemMoreAppsBinding
import com.dalrotix.lib.extensions.applyTint
import com.dalrotix.lib.extensions.gone
import com.dalrotix.lib.extensions.load
import com.dalrotix.lib.utils.Log
import com.dalrotix.lib.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Shows an optional featured app above a list of more apps, all read from the AdModel JSON in
 * "KEY_AD_MODEL". Back is swallowed, and missing data finishes the activity.
 */
class MoreAppsActivity : MyAdActivity() {

    val binding by lazy { ActivityMoreAppsBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Consumes back presses.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Empty on purpose: back cannot dismiss the screen, so the timer's close button is the
            // way out.
            override fun handleOnBackPressed() {
            }
        })

        // Extract the ad model from the intent using Gson.
        val json = intent.getStringExtra("KEY_AD_MODEL")
        val loadedAdModel: AdModel? = json?.let { Gson().fromJson(it, object : TypeToken<AdModel>() {}.type) }

        // Extract the close button timer from the intent or defaults to 5 seconds.
        val closeButtonTimer = intent.getIntExtra("KEY_CLOSE_BUTTON_TIMER", 5)

        // Check if the loaded ad model is not null.
        // If it's not null, proceed with populating the views.
        loadedAdModel?.let { adModel ->
            // Extracting recommended and featured game IDs from the AdModel
            val recommendedGames = adModel.moreApps?.recommended?.filterNotNull() ?: listOf()
            val featuredGame = adModel.moreApps?.featured
            // The featured entry is the first app detail whose id equals moreApps.featured. When
            // nothing matches, the whole featured section is hidden and gets no click handler.
            val featuredAppDetail = adModel.appDetails?.find { it?.id == featuredGame }
            if (featuredAppDetail == null) {
                binding.featuredLayout.gone()
            } else {
                binding.featuredLayout.setOnClickListener {
                    handleGameClick(featuredAppDetail.packageName ?: "", "MoreAppsFeaturedGame")
                }
                // Only the first banner URL is used; an empty string is passed when there are
                // none.
                binding.ivFeaturedBanner.load(featuredAppDetail.appBannerUrls?.firstOrNull() ?: "")
                binding.ivFeaturedIcon.load(featuredAppDetail.appIconUrl ?: "")
                binding.tvFeaturedTitle.text = featuredAppDetail.name ?: ""
            }

            // Initializing the adapter with the app list (recommended first) and recommended games, and setting it to the RecyclerView
            binding.rvMoreApps.adapter = MoreAppsAdapter(
                adModel.moreAppsList,
                recommendedGames
            ) { pkgName, isRecommended ->
                handleGameClick(pkgName, if (isRecommended) "MoreAppsRecommendedGame" else "MoreApps")
            }

            // Setting the layout manager for the RecyclerView based on the current orientation
            binding.rvMoreApps.layoutManager = GridLayoutManager(this,
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 1 else 2
            )

            // Setup Timer button
            binding.timerButton.duration = closeButtonTimer
            (applicationContext as? BaseApplication)?.primaryColor?.let {
                // Only runs when the application is a BaseApplication with a primary colour;
                // otherwise the layout's own colours stay.
                binding.timerButton.setCircleColor(it)
                binding.ivFeatured.applyTint()
                binding.tvFeatured.setTextColor(it)
                binding.ivMoreGames.applyTint()
                binding.tvMoreGames.setTextColor(it)
            }
            (applicationContext as? BaseApplication)?.secondaryColor?.let { binding.root.setBackgroundColor(it) }
            binding.timerButton.setOnCloseClickListener {
                finish()
            }

            // Log the ad impression.
            val eventProperties = mapOf(
                "adType" to MoreAppsAdType.moreApps.toString()
            )
            AnalyticsManager.logEvent(this, "ad_impression", eventProperties)
        } ?: finish()
    }

    // Function to handle the click event for a game.
    private fun handleGameClick(packageName: String, layoutClicked: String) {
        // The same layout label goes to both the click event and the store call, so analytics and
        // store attribution agree.
        Log.d("handleGameClick() called with: packageName = $packageName, layoutClicked = $layoutClicked")
        val map = mapOf(
            "adType" to MoreAppsAdType.moreApps.toString(),
            "adLayout" to layoutClicked
        )
        // Log the click event with additional information.
        AnalyticsManager.logEvent(this, "ad_click", map)
        // Open the app in the Play Store.
        Utils.openAppInPlayStore(
            this,
            packageName,
            MoreAppsAdType.moreApps.toString(),
            layoutClicked
        )
    }

    // Adapter class for displaying the list of apps.
    inner class MoreAppsAdapter(
        private val appList: List<AdModel.AppDetail>,
        private val recommendedGames: List<Int>,
        private val callback: (String, Boolean) -> Unit)
        : RecyclerView.Adapter<MoreAppsAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemMoreAppsBinding.inflate(LayoutInflater.from(parent.context))

            return ViewHolder(binding, callback)
        }

        // Returns the number of items in the list.
        override fun getItemCount(): Int {
            return appList.size
        }

        // Binds the data to the views of each item in the list.
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The count equals appList.size, so the modulo leaves the position unchanged (e.g. 4
            // of 10 stays 4).
            val actualPosition = position % appList.size
            holder.bind(appList[actualPosition])
        }

        inner class ViewHolder(val binding: ItemMoreAppsBinding, private val callback: (String, Boolean) -> Unit) : RecyclerView.ViewHolder(binding.root) {
            fun bind(appDetail: AdModel.AppDetail) {
                with(binding) {
                    btnInstall.applyTint()
                    // Recommendation is decided by membership of the app's id in
                    // moreApps.recommended. It drives both the ribbon and the
                    // "MoreAppsRecommendedGame" label.
                    val isRecommended = recommendedGames.contains(appDetail.id)
                    // Setup click listener for the root view to handle game click.
                    root.setOnClickListener {
                        callback(appDetail.packageName ?: "", isRecommended)
                    }
                    ivAppIcon.load(appDetail.appIconUrl ?: "")
                    tvAppTitle.text = appDetail.name
                    tvAppDescription.text = appDetail.shortDescription
                    // Both branches are set because holders are reused; setting only VISIBLE would
                    // leave stale ribbons on non-recommended apps.
                    ribbonRecommended.visibility = if (isRecommended) View.VISIBLE else View.GONE
                }
            }
        }
    }

}
