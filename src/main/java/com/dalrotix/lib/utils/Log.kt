package com.dalrotix.lib.utils

/**
 * Thin wrapper over android.util.Log with one default tag.
 */
object Log {
    private const val TAG = "DalrotixAds"

    fun d(msg: String) = d(TAG, msg)

    fun e(msg: String) = e(TAG, msg)

    fun d(tag: String, msg: String) {
        android.util.Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        android.util.Log.e(tag, msg)
    }
}
