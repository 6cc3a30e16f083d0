/*
 * Plays the host game's part once from start to end and prints one line for each step. For each ad
 * call, show waits up to 2 seconds for either the callback or a screen started for a result. It
 * cancels any such screen, waits again for the callback and prints what arrived. Between calls,
 * only the activity and the server carry over.
 */
package com.dalrotix.lib

import android.app.Activity
import com.dalrotix.lib.ui.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start command (`mvn -q test -Dtest=AppRun`), not a test: serves stubs/placements.json (or
 * -Dplacements=FILE) locally, launches SplashActivity, waits through init and plays the host game's part once.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        // The placements system property lets a run serve a different file.
        val server = Host.server(File(System.getProperty("placements", "stubs/placements.json")).readText())
        Host.grantNotifications()
        val activity = Host.launch().get()
        val banner = activity.findViewById<android.view.ViewGroup>(com.dalrotix.lib.R.id.mainLayoput)
        // The result of the wait is not checked, so the print that follows may show null when no
        // banner came up.
        Host.waitFor { banner.childCount > 0 }
        // takeRequest gives the first request the server recorded, which is the placement fetch
        // made at init.
        println("init: request ${server.takeRequest().path}, banner ${banner.getChildAt(0)?.javaClass?.simpleName}")
        val ads = activity.adManager
        ads.hideBanner(); println("hideBanner: banner visibility ${banner.getChildAt(0)?.visibility}")
        ads.showBanner(); println("showBanner: banner visibility ${banner.getChildAt(0)?.visibility}")
        show(activity, "showInterstitialAds") { done -> ads.showInterstitialAds { done("closed") } }
        show(activity, "showLevelCompleteAds") { done -> ads.showLevelCompleteAds { done("closed") } }
        show(activity, "showRewardedAds") { done -> ads.showRewardedAds("coins") { id, earned -> done("$id earned=$earned") } }
        show(activity, "showRewardedInterstitialAds") { done -> ads.showRewardedInterstitialAds("lives") { id, earned -> done("$id earned=$earned") } }
        show(activity, "showBoxDialog") { done ->
            ads.showBoxDialog { done("positive=$it") }
            // A condition that is never true turns waitFor into a plain one-second wait, giving
            // the dialog time to appear.
            Host.waitFor(1000) { false }
            val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
            // When no dialog came up nothing is clicked, and show prints "nothing yet".
            dialog?.findViewById<android.view.View>(com.dalrotix.lib.R.id.btnPositive)?.performClick()
        }
        // showMoreApps has no callback, so done is called at once, and show still reports the
        // screen it started.
        show(activity, "showMoreApps") { done -> ads.showMoreApps(); done("opened") }
        server.shutdown()
    }

    /** Calls [call], reports the screen it opened (closing it as a user would) and what it returned. */
    private fun show(activity: SplashActivity, name: String, call: ((String) -> Unit) -> Unit) {
        var result: String? = null
        call { result = it }
        // Stops at whichever comes first, a callback or a started screen, or after 2 seconds.
        Host.waitFor(2000) { result != null || shadowOf(activity).peekNextStartedActivityForResult() != null }
        shadowOf(activity).nextStartedActivityForResult?.let {
            println("$name: opened ${it.intent.component?.shortClassName}")
            // Cancelling the screen lets a callback that waits for the screen's result run.
            shadowOf(activity).receiveResult(it.intent, Activity.RESULT_CANCELED, null)
        }
        Host.waitFor(2000) { result != null }
        println("$name: returned ${result ?: "nothing yet"}")
    }
}
