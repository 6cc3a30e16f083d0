/*
 * Shows a more-apps screen for a stored AdModel and runs the caller's callback when that screen
 * returns. setAdData must be called before showMoreApps; otherwise showMoreApps skips the screen
 * and runs the callback immediately.
 */
package com.dalrotix.lib.helpers

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.dalrotix.lib.data.model.AdModel
import com.dalrotix.lib.extensions.formatJson
import com.dalrotix.lib.extensions.safe
import com.dalrotix.lib.ui.activities.MoreAppsActivity
import com.google.gson.Gson

class MoreAppsAdHelper(private val activity: FragmentActivity) {

    private var adModel: AdModel? = null

    /**
     * Sent as KEY_CLOSE_BUTTON_TIMER; nothing in this class changes it from 0.
     */
    private var closeButtonTimer: Int = 0
    private var callback: (() -> Unit)? = null

    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Registered at construction because registerForActivityResult must run before the activity is
     * started. The handler runs the callback for any result code.
     */
    init {
        activity.safe?.let { safeActivityContext ->
            resultLauncher =
                safeActivityContext.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                    callback?.invoke()
                }
        }
    }

    fun setAdData(
        adModel: AdModel,
    ) {
        this.adModel = adModel
    }

    fun showMoreApps(callBack: () -> Unit) {
        callback = callBack

        // A finishing or destroyed activity returns here without running the callback.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        // With no model or an empty list, nothing is launched and the callback runs at once.
        if (adModel != null && adModel?.moreAppsList?.isNotEmpty() == true) {
            val intentToStartInHouseAdsActivity = Intent(activity, MoreAppsActivity::class.java)
            // The whole model is serialised to JSON, not just moreAppsList.
            intentToStartInHouseAdsActivity.putExtra("KEY_AD_MODEL", Gson().toJson(adModel, AdModel::class.java).formatJson(4))
            intentToStartInHouseAdsActivity.putExtra("KEY_CLOSE_BUTTON_TIMER", closeButtonTimer)
            resultLauncher?.launch(intentToStartInHouseAdsActivity)
        } else callback?.invoke()
    }
}
