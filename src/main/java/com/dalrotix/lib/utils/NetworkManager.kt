/*
 * Wraps ConnectivityManager for two uses. One is a one-off check of whether the active network
 * claims internet access. The other is a default-network callback that reports gains and losses to
 * a listener until disconnect unregisters it. The callback is held in a field so that disconnect
 * can find it.
 */
package com.dalrotix.lib.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Reports whether the internet is reachable and notifies changes of the default network.
 */
class NetworkManager(context: Context, val isInternetRequired: Boolean) {

    interface NetworkChangeListener {
        fun onNetworkChanged(isInternetAvailable: Boolean)
    }

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    fun isInternetAvailable(): Boolean {
        // No active network counts as no internet.
        val network = connectivityManager.activeNetwork ?: return false
        // A missing capabilities object also gives false, because the comparison is against true.
        return connectivityManager.getNetworkCapabilities(network)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    fun listenNetworkChange(listener: NetworkChangeListener) {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                listener.onNetworkChanged(true)
            }

            override fun onLost(network: Network) {
                listener.onNetworkChanged(false)
            }
        }
        networkCallback = callback
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    fun disconnect() {
        // Does nothing when no callback is stored. Clearing the field afterwards means a second
        // disconnect does not unregister again.
        networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        networkCallback = null
    }
}
