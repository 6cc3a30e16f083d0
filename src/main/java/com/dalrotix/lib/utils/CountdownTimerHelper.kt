package com.dalrotix.lib.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A pausable one-shot countdown on the main looper.
 */
class CountdownTimerHelper(private val listener: TimerListener) {

    interface TimerListener {
        fun onTimerFinished()
    }

    private val handler = Handler(Looper.getMainLooper())
    private val finish = Runnable {
        isRunning = false
        remainingMillis = -1
        listener.onTimerFinished()
    }
    private var endTime = 0L
    // -1 while no countdown is set.
    private var remainingMillis = -1L
    private var isRunning = false

    /** Starts a new countdown, replacing any running one. */
    fun startTimer(seconds: Int) {
        stopTimer()
        remainingMillis = seconds * 1000L
        resumeTimer()
    }

    fun pauseTimer() {
        if (!isRunning) return
        handler.removeCallbacks(finish)
        remainingMillis = (endTime - SystemClock.uptimeMillis()).coerceAtLeast(0)
        isRunning = false
    }

    /** Goes on with the time that was left; does nothing without a paused countdown. */
    fun resumeTimer() {
        if (isRunning || remainingMillis < 0) return
        endTime = SystemClock.uptimeMillis() + remainingMillis
        handler.postAtTime(finish, endTime)
        isRunning = true
    }

    fun stopTimer() {
        handler.removeCallbacks(finish)
        remainingMillis = -1
        isRunning = false
    }
}
