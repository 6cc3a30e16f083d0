package com.dalrotix.lib

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Calls back once with the remote "baseUrl", or with null when the fetch failed or the value is
 * blank.
 */
class RemoteConfigManager(callback: (String?) -> Unit) {

    companion object {
        const val BASE_URL_KEY = "baseUrl"
    }

    init {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            val baseUrl = if (task.isSuccessful) remoteConfig.getString(BASE_URL_KEY) else null
            callback(baseUrl?.takeIf { it.isNotBlank() })
        }
    }
}
