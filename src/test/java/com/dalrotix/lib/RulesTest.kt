/*
 * Unit checks of plain rules: how AdModel.moreAppsList picks and orders apps, that formatJson
 * output reads back into an equal model, the countdown's pause and resume arithmetic, and how the
 * lifecycle tracker counts activities. The model helper builds four app details with ids 1 to 4
 * and a MoreApps block from the given lists. The timer test moves Robolectric's main-looper clock,
 * while the tracker test calls the callbacks by hand in a chosen order.
 */
package com.dalrotix.lib

import android.app.Activity
import android.os.Looper
import com.dalrotix.lib.data.model.AdModel
import com.dalrotix.lib.data.model.AdModel.AppDetail
import com.dalrotix.lib.extensions.formatJson
import com.dalrotix.lib.utils.AppLifecycleTracker
import com.dalrotix.lib.utils.CountdownTimerHelper
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * The first argument is the list of ids to offer and the second the recommended ids, and
     * either may be null.
     */
    private fun model(moreApps: List<Int>?, recommended: List<Int>?) = AdModel(
        appDetails = listOf(1, 2, 3, 4).map { AppDetail(id = it) },
        moreApps = AdModel.MoreApps(true, null, recommended, moreApps)
    )

    @Test
    fun moreAppsListPutsRecommendedFirstInAppDetailsOrder() {
        // Duplicates drop out and ids follow appDetails order, with the recommended id first:
        // [4,3,1,3] with [3] gives 3, 1, 4.
        assertEquals(listOf(3, 1, 4), model(listOf(4, 3, 1, 3), listOf(3)).moreAppsList.map { it.id })
        // When both ids are recommended they stay in appDetails order, 2 then 4.
        assertEquals(listOf(2, 4), model(listOf(4, 2), listOf(4, 2)).moreAppsList.map { it.id })
        // A recommended id that is not in the offered list is not added.
        assertEquals(emptyList<AppDetail>(), model(emptyList(), listOf(1)).moreAppsList)
        // An id with no matching app detail gives nothing.
        assertEquals(emptyList<AppDetail>(), model(listOf(9), null).moreAppsList)
        // With no MoreApps block at all, the list is empty.
        assertEquals(emptyList<AppDetail>(), AdModel(appDetails = listOf(AppDetail(id = 1))).moreAppsList)
    }

    @Test
    fun formattedJsonParsesBackToTheSameModel() {
        val model = Gson().fromJson(File("stubs/placements.json").readText(), AdModel::class.java)
        // formatJson(4) indents by four spaces, as the check of the first line shows.
        val pretty = Gson().toJson(model).formatJson(4)
        assertTrue(pretty.startsWith("{\n    \""))
        assertEquals(model, Gson().fromJson(pretty, AdModel::class.java))
        // The derived list is not written into the JSON.
        assertTrue("\"moreAppsList\"" !in pretty)
        // With width 2, the array [1,2] puts each element on its own line, indented two spaces.
        assertEquals("[\n  1,\n  2\n]", "[1,2]".formatJson(2))
    }

    @Test
    fun countdownPausesAndResumesWithTheTimeLeft() {
        var finished = 0
        val timer = CountdownTimerHelper(object : CountdownTimerHelper.TimerListener {
            override fun onTimerFinished() { finished++ }
        })
        fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        timer.startTimer(10)
        // Four seconds run, leaving 6. The 30 seconds spent paused do not count.
        idle(4); timer.pauseTimer(); idle(30)
        assertEquals(0, finished)
        // Five of the six remaining seconds pass, so the countdown has not finished yet.
        timer.resumeTimer(); idle(5)
        assertEquals(0, finished)
        // The sixth second finishes it, exactly once.
        idle(1)
        assertEquals(1, finished)
        // Resuming after the finish does nothing, because no countdown is left.
        timer.resumeTimer(); idle(20)
        assertEquals(1, finished)
        // Stopping cancels a fresh countdown before it can fire.
        timer.startTimer(3); timer.stopTimer(); idle(5)
        assertEquals(1, finished)
    }

    @Test
    fun lifecycleTrackerCountsStartedAndLiveActivities() {
        val calls = mutableListOf<String>()
        val tracker = AppLifecycleTracker(object : AppLifecycleTracker.AppLifecycleListener {
            override fun onAppForegrounded() { calls += "fg" }
            override fun onAppBackgrounded() { calls += "bg" }
            override fun onAppClosed() { calls += "closed" }
        })
        // The host registers the tracker from its own onCreate, after its created event.
        val host = Robolectric.buildActivity(Activity::class.java).get()
        val screen = Robolectric.buildActivity(Activity::class.java).get()
        // The host never gets a created event, yet it is counted as live from its start.
        tracker.onActivityStarted(host)
        tracker.onActivityCreated(screen, null)
        tracker.onActivityStarted(screen)
        // The host stops while the screen is still started, so the started count stays at 1 and no
        // background is reported.
        tracker.onActivityStopped(host)
        // The last stop brings the count to 0 and reports background.
        tracker.onActivityStopped(screen)
        // The screen is destroyed while the host is still live, so nothing closes.
        tracker.onActivityDestroyed(screen)
        assertEquals(listOf("fg", "bg"), calls)
        tracker.onActivityStarted(host)
        tracker.onActivityStopped(host)
        // Destroying the last live activity reports closed, and the tracker unregisters itself.
        tracker.onActivityDestroyed(host)
        assertEquals(listOf("fg", "bg", "fg", "bg", "closed"), calls)
    }
}
