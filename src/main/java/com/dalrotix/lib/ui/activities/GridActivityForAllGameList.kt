/*
 * Shows an in-house interstitial that lists several apps in a grid, read as a JSON list from an
 * intent extra and shuffled on each launch. onCreate requests the orientation before
 * super.onCreate, inflates the layout and blocks back presses until timerButton reports that
 * closing is enabled. It then either shows the list or finishes at once. GameAdapter binds each
 * AppDetail to a row and sends the row's package name to a callback. That callback logs an
 * ad_click event and opens the store listing with the same layout constant used for the impression
 * event.
 */
package com.dalrotix.lib.ui.activities

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrotix.lib.AnalyticsManager
import com.dalrotix.lib.BaseApplication
import com.dalrotix.lib.data.model.AdModel.AppDetail
import com.dalrotix.lib.data.model.InterstitialAdType
import com.dalrotix.lib.databinding.ActivityGridForAllGameListBinding
import com.dalrotix.lib.databinding.ItemAllGameListBinding
import com.dalrotix.lib.extensions.applyTint
import com.dalrotix.lib.extensions.load
import com.dalrotix.lib.utils.LayoutConstants
import com.dalrotix.lib.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class GridActivityForAllGameList : MyAdActivity() {

    private val binding by lazy {
        ActivityGridForAllGameListBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any value other than ORIENTATION_PORTRAIT, including a landscape or undefined value,
        // leads to a landscape request below.
        val desiredOrientation = intent.getIntExtra(
            "orientation",
            Configuration.ORIENTATION_PORTRAIT
        )

        // This is assigned before super.onCreate and setContentView, so the orientation is
        // requested before the layout is inflated.
        requestedOrientation =
            if (desiredOrientation == Configuration.ORIENTATION_PORTRAIT)
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // The callback is always enabled, so it consumes every back press. It only finishes the
        // activity once timerButton.isCloseEnabled() returns true.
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

        val json = intent.getStringExtra("KEY_GAMES_TO_SHOW")
        // A missing extra gives null and the activity finishes below. A JSON list that is present
        // but empty still shows an empty grid with the timer.
        val ads: List<AppDetail>? = json?.let {
            // The anonymous TypeToken subclass keeps the generic List<AppDetail> type, which
            // erasure would otherwise lose when Gson builds the list.
            val type = object : TypeToken<List<AppDetail>>() {}.type
            Gson().fromJson<List<AppDetail>>(it, type)
        }?.shuffled()

        // Falls back to 5 when the caller does not pass a timer value.
        val timerValue = intent.getIntExtra("KEY_CLOSE_BUTTON_TIMER", 5)

        // Map to store event parameters
        val params = mapOf(
            "adType" to InterstitialAdType.inHouseInterstitial.toString(),
            "adLayout" to LayoutConstants.GRID_ACTIVITY_FOR_ALL_GAMES
        )

        ads?.let {
            val adapter = GameAdapter(it) { packageName ->
                AnalyticsManager.logEvent(this, "ad_click", params)
                Utils.openAppInPlayStore(
                    this, packageName,
                    InterstitialAdType.inHouseInterstitial.toString(),
                    LayoutConstants.GRID_ACTIVITY_FOR_ALL_GAMES
                )
            }

            binding.rvMixView.adapter = adapter
            // Uses one column in portrait and two otherwise. The choice reads the current
            // configuration, not the orientation requested above.
            binding.rvMixView.layoutManager =
                GridLayoutManager(
                    this,
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 1 else 2
                )

            binding.timerButton.setDuration(timerValue)
            // The colour is applied only when the application is a BaseApplication and
            // primaryColor is non-null. Otherwise the layout's own colours stay.
            val app = applicationContext as? BaseApplication
            app?.primaryColor?.let { color ->
                binding.timerButton.setCircleColor(color)
                binding.tvTitle.setTextColor(color)
            }
            binding.timerButton.setOnCloseClickListener {
                finish()
            }

            // Log ad view (impression)
            AnalyticsManager.logEvent(this, "ad_impression", params)
        } ?: run {
            // This is also reached when Gson returns null for the extra.
            finish()
        }
    }

    /**
     * Keeps the shuffled list and the click callback, and hands that callback to every holder it
     * creates.
     */
    inner class GameAdapter(
        private val appList: List<AppDetail>,
        private val callback: (String) -> Unit
    ) : RecyclerView.Adapter<GameAdapter.ViewHolder>() {

        inner class ViewHolder(val binding: ItemAllGameListBinding, private val callback: (String) -> Unit) :
            RecyclerView.ViewHolder(binding.root) {

            fun bind(app: AppDetail) {
                with(binding) {
                    btnInstall.applyTint()
                    root.setOnClickListener {
                        // A null package name is passed on as an empty string.
                        callback(app.packageName ?: "")
                    }
                    ivAppIcon.load(app.appIconUrl ?: "")
                    tvAppTitle.text = app.name
                    tvAppDescription.text = app.shortDescription
                }

            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = ItemAllGameListBinding.inflate(inflater)
            return ViewHolder(binding, callback)
        }

        override fun getItemCount(): Int = appList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // getItemCount equals appList.size, so position is always below the size and the
            // modulo leaves it unchanged. For example, position 3 of 5 stays 3. An empty list
            // means this method is never called, so there is no division by zero.
            val actualPos = position % appList.size
            holder.bind(appList[actualPos])
        }


    }


}
