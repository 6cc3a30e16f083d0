package com.dalrotix.lib.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts live and started activities to tell when the app enters the foreground, leaves it, or has
 * no activity left. It is registered from an activity's onCreate, after that activity's created
 * event, so an activity also counts as live from its start. Once closed it unregisters itself.
 */
class AppLifecycleTracker(private val listener: AppLifecycleListener) :
    Application.ActivityLifecycleCallbacks {

    interface AppLifecycleListener {
        fun onAppForegrounded()
        fun onAppBackgrounded()
        fun onAppClosed()
    }

    private val liveActivities = mutableSetOf<Activity>()
    private var startedCount = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        liveActivities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        liveActivities.add(activity)
        if (++startedCount == 1) listener.onAppForegrounded()
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (--startedCount == 0) listener.onAppBackgrounded()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (liveActivities.remove(activity) && liveActivities.isEmpty()) {
            // Closed for good: a recreated activity registers a tracker of its own.
            activity.application.unregisterActivityLifecycleCallbacks(this)
            listener.onAppClosed()
        }
    }
}
