/*
 * Keeps one consent holder per process in the companion object, built from the application context
 * so it does not hold on to the activity. gatherConsent first asks UMP to refresh the consent
 * information. Only when that succeeds does it load a form, and it shows the form only if one is
 * required. Each of the two paths ends in one call to the listener, with a null error or the
 * failure. canRequestAds is read live from UMP's stored consent state, so it changes once an
 * update or form completes.
 */
package com.dalrotix.lib.utils

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * Runs the UMP consent flow and tells whether ads may be requested. One instance per process.
 */
class GoogleMobileAdsConsentManager private constructor(
    context: Context,
    private val deviceHashIds: List<String>
) {
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    fun interface OnConsentGatheringCompleteListener {
        fun consentGatheringComplete(error: FormError?)
    }

    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    /** Updates the consent info, then shows the consent form if one is required. */
    fun gatherConsent(activity: Activity, listener: OnConsentGatheringCompleteListener) {
        // Each hashed id marks a test device for UMP's debug settings. An empty list adds none.
        val debugSettings = ConsentDebugSettings.Builder(activity).apply {
            deviceHashIds.forEach { addTestDeviceHashedId(it) }
        }.build()
        val params = ConsentRequestParameters.Builder()
            .setConsentDebugSettings(debugSettings)
            .build()
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // The callback passes a null error when no form was needed or the form closed
                // without a problem.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    listener.consentGatheringComplete(formError)
                }
            },
            { requestConsentError -> listener.consentGatheringComplete(requestConsentError) }
        )
    }

    companion object {
        private var instance: GoogleMobileAdsConsentManager? = null

        /**
         * The instance is built on the first call only, so the device hash ids passed then are the
         * ones kept. Later calls get that instance and their ids are ignored.
         */
        fun getInstance(activity: Activity, deviceHashIds: List<String>) =
            instance ?: GoogleMobileAdsConsentManager(activity.applicationContext, deviceHashIds)
                .also { instance = it }
    }
}
