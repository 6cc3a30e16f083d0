/*
 * Sends one Firebase Analytics event, copying each map entry into a Bundle as a string parameter.
 */
package com.dalrotix.lib

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsManager {

    /** Logs a Firebase Analytics event with string parameters. */
    fun logEvent(context: Context, name: String, params: Map<String, String>) {
        val bundle = Bundle()
        params.forEach { (key, value) -> bundle.putString(key, value) }
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle)
    }
}
