package com.dalrotix.lib.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts created and started activities to tell when the app enters the foreground, leaves it,
 * or has no activity left.
 */
class AppLifecycleTracker(private val listener: AppLifecycleListener) :
    Application.ActivityLifecycleCallbacks {

    interface AppLifecycleListener {
        fun onAppForegrounded()
        fun onAppBackgrounded()
        fun onAppClosed()
    }

    private var createdCount = 0
    private var startedCount = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        createdCount++
    }

    override fun onActivityStarted(activity: Activity) {
        if (++startedCount == 1) listener.onAppForegrounded()
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (--startedCount == 0) listener.onAppBackgrounded()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (--createdCount == 0) listener.onAppClosed()
    }
}
