/*
 * Runs SplashActivity against a local placement server whose allAds block is rebuilt for each
 * test, then checks what each AdManager call puts on screen, which screen it starts and when its
 * callback fires. launch patches the stub JSON, starts the server and the activity, and waits in
 * real time for the init log line. The other helpers read Robolectric's log, move the main looper,
 * and gather callback values into lists. With those lists a test can assert both that a callback
 * ran and that it had not yet run before the looper moved.
 */
package com.dalrotix.lib

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalrotix.lib.ui.activities.GridActivityForAllGameList
import com.dalrotix.lib.ui.activities.NativeAdActivity
import com.dalrotix.lib.ui.activities.PortraitActivityForGameBanner
import com.dalrotix.lib.ui.activities.PortraitActivityForLandscapeGame
import com.dalrotix.lib.ui.activities.SplashActivity
import com.google.android.gms.ads.AdView
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

/** Banner, box dialog, interstitial, level-complete and rewarded ads through SplashActivity's AdManager. */
@RunWith(RobolectricTestRunner::class)
class AdFormatsTest {
    /**
     * Nullable so that stop can run even when a test failed before launch started a server.
     */
    private var server: MockWebServer? = null
    /**
     * Kept so a test can drive the activity's lifecycle, as
     * fullScreenAdsThatFailToShowStillCallBack does with pause and stop.
     */
    private lateinit var c: ActivityController<SplashActivity>

    @After
    fun stop() { server?.shutdown() }

    /**
     * Builds one network ad entry from its adtype and adunitid.
     */
    private fun ad(type: String, id: String) = """{"adtype":"$type","adunitid":"$id"}"""
    /**
     * Builds one in-house entry whose apps list holds a single app id, which is looked up in the
     * stub's appDetails.
     */
    private fun own(type: String, app: Int) = """{"adtype":"$type","apps":[$app]}"""
    /**
     * Builds one member of allAds. For example, fmt("boxAd", x) gives "boxAd":{"ads":[x]}, and
     * more is raw JSON added inside the braces after the list.
     */
    private fun fmt(key: String, vararg ads: String, more: String = "") = "\"$key\":{\"ads\":[${ads.joinToString(",")}]$more}"

    /**
     * The banner's first entry is one the tests expect to fail, so the banner chain has to move on
     * to b-2. Every other format has one entry that loads.
     */
    private val admob = arrayOf(
        fmt("bannerAd", ad("banner", ""), ad("banner", "b-2")),
        fmt("interstitialAd", ad("interstitial", "i-1")),
        fmt("levelCompletedAd", ad("levelCompleted", "l-1")),
        fmt("boxAd", ad("box", "box-1")),
        fmt("rewardAd", ad("rewarded", "r-1")),
        fmt("rewardInterstitial", ad("rewardedInterstitial", "ri-1")),
    )
    /**
     * The banner refresh of 10 matches the 10-second steps that
     * inHouseBannerRefreshesAndTapOpensStore moves the clock by.
     */
    private val inHouse = arrayOf(
        fmt("bannerAd", own("inHouseBanner", 1), more = ",\"inHouseBannerAdRefresh\":10"),
        fmt("boxAd", own("inHouseBox", 2)),
        fmt("interstitialAd", own("inHouseInterstitial", 1)),
    )

    /** Serves stubs/placements.json with allAds made of [formats], launches and waits until the helpers are set up. */
    private fun launch(vararg formats: String): SplashActivity {
        // The path is relative, so it resolves against the working directory and the stubs folder
        // has to be found there.
        val json = JsonParser.parseString(File("stubs/placements.json").readText()).asJsonObject
        // Joins the members inside braces, so two fmt strings become {a,b}. JsonObject.add then
        // replaces the stub's own allAds with this object.
        json.add("allAds", JsonParser.parseString(formats.joinToString(",", "{", "}")))
        // Stored in the field so that stop shuts it down after the test.
        server = Host.server(json.toString())
        Host.grantNotifications()
        c = Host.launch()
        val a = c.get()
        // waitFor polls for up to 10 real seconds. A false result means init never logged its
        // completion line.
        assertTrue(Host.waitFor { count("onInitializationComplete() called") > 0 })
        // Runs the tasks that init posted, so the first ad loads have finished before any
        // assertion.
        idle()
        return a
    }

    /**
     * Counts the log lines that contain every given fragment, so one count can match a message
     * together with its index.
     */
    private fun count(vararg s: String) = ShadowLog.getLogs().count { l -> s.all { it in l.msg } }
    /**
     * With 0 it runs only what is already due. A positive value also moves Robolectric's clock
     * forward by that many milliseconds.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * The container the banner is added to.
     */
    private fun main(a: Activity) = a.findViewById<ViewGroup>(R.id.mainLayoput)

    /** Calls [show] and returns what its callback received (filled as it arrives). */
    private fun <T> call(show: ((T) -> Unit) -> Unit) = mutableListOf<T>().also { r -> show { r += it } }

    /** The callback is not run on show, but once the ad has gone. */
    private fun <T> afterAd(r: List<T>): List<T> {
        // An empty list right after the show call proves the callback waits for the ad. Idling
        // then lets the ad finish and the callback run.
        assertTrue(r.isEmpty()); idle(); return r
    }

    /**
     * showInterstitialAds has a callback with no argument, so Unit is recorded for each call.
     */
    private fun interstitial(a: SplashActivity) = call<Unit> { cb -> a.adManager.showInterstitialAds { cb(Unit) } }

    /** The screen [show] started; the callback runs only after its result. */
    private fun screen(a: SplashActivity, r: List<*>): Intent {
        // Taken from the queue of started screens before idling, so it is the screen the show call
        // started.
        val s = shadowOf(a).nextStartedActivityForResult
        idle(); assertTrue(r.isEmpty())
        // A cancelled result stands for the user closing the screen. The callback has to run only
        // after this result.
        shadowOf(a).receiveResult(s.intent, Activity.RESULT_CANCELED, null)
        idle(); assertEquals(1, r.size)
        return s.intent
    }

    /**
     * Shows the box dialog, takes the first child of its ad container as the ad shown, presses the
     * given button and checks that the dialog closed. The returned list holds what the callback
     * received for that button.
     */
    private fun box(a: SplashActivity, button: Int): Pair<View, List<Boolean>> {
        val r = call<Boolean> { a.adManager.showBoxDialog(it) }
        val d = ShadowDialog.getLatestDialog()
        val v = d.findViewById<ViewGroup>(R.id.adLayout).getChildAt(0)
        d.findViewById<View>(button).performClick()
        assertFalse(d.isShowing)
        return v to r
    }

    @Test
    fun bannerMovesOnFromFailedEntryAndHidesShows() {
        val a = launch(*admob)
        // Exactly one banner view is present even though the first entry failed, and it carries
        // the second entry's unit id.
        assertEquals(1, main(a).childCount)
        val v = main(a).getChildAt(0) as AdView
        assertEquals("b-2", v.adUnitId)
        // Hiding and showing change the visibility of the same view instead of replacing it.
        a.adManager.hideBanner(); assertEquals(View.GONE, v.visibility)
        a.adManager.showBanner(); assertEquals(View.VISIBLE, v.visibility)
    }

    @Test
    fun inHouseBannerRefreshesAndTapOpensStore() {
        val a = launch(*inHouse)
        val first = main(a).getChildAt(0)
        // Robolectric moves the clock while the icon spinner animates (under 5 s), so the checks keep a margin.
        idle(5000); assertSame(first, main(a).getChildAt(0))
        // n caps the loop at 40 refreshes, so a run that never picks the simple banner ends in a
        // failed assertion instead of looping forever.
        var n = 0
        // The simple banner or the icon row is picked at random: refresh until the simple one shows.
        do {
            val old = main(a).getChildAt(0)
            // Each 10-second step must swap in a new view and never leave two side by side.
            idle(10_000); assertNotSame(old, main(a).getChildAt(0)); assertEquals(1, main(a).childCount)
        } while (main(a).getChildAt(0).findViewById<View>(R.id.btnInstall) == null && ++n < 40)
        val v = main(a).getChildAt(0)
        assertNotNull(v.findViewById(R.id.btnInstall))
        v.performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        // The package comes from app 1 of the stub, and the referrer parameters follow the &.
        assertTrue(i.dataString!!, i.dataString!!.startsWith("market://details?id=com.example.burgershop&"))
        // A single tap logs exactly one ad_click event.
        assertEquals(1, count("event ad_click"))
    }

    @Test
    fun boxDialogShowsMrecAndReportsButton() {
        val a = launch(*admob)
        // The positive button reports true, and the box shows the box-1 unit.
        val (v, r) = box(a, R.id.btnPositive)
        assertEquals("box-1", (v as AdView).adUnitId)
        assertEquals(listOf(true), r)
        val (v2, r2) = box(a, R.id.btnNegative)
        // The second dialog shows the very same ad view as the first one.
        assertSame(v, v2)
        assertEquals(listOf(false), r2)
    }

    @Test
    fun boxSkipsInHouseEntryWithNoMatchingApp() {
        // Id 99 matches no entry in appDetails, so the in-house entry is passed over and the
        // network box ad is shown instead.
        val a = launch(fmt("boxAd", own("inHouseBox", 99), ad("box", "box-1")))
        assertEquals("box-1", (box(a, R.id.btnPositive).first as AdView).adUnitId)
    }

    @Test
    fun formatsWithoutAdListStillSetUp() {
        // Formats with no ads list still set up without error and leave the banner area empty.
        val a = launch("\"bannerAd\":{}", "\"boxAd\":{}")
        assertEquals(0, main(a).childCount)
    }

    @Test
    fun boxDialogShowsInHouseCard() {
        val a = launch(*inHouse)
        val (v, r) = box(a, R.id.btnNegative)
        // The in-house box shows app 2 of the stub, and the negative button reports false.
        assertEquals("Cake Maker", v.findViewById<TextView>(R.id.tvAppTitle).text.toString())
        assertEquals(listOf(false), r)
    }

    @Test
    fun interstitialCallsBackAfterDismissal() {
        val a = launch(*admob)
        assertEquals(1, afterAd(interstitial(a)).size)
    }

    @Test
    fun nativeInterstitialOpensNativeAdActivity() {
        val a = launch(fmt("interstitialAd", ad("nativeInterstitial", "n-1")))
        // A native interstitial starts NativeAdActivity for a result, and the callback runs only
        // once that result comes back.
        assertEquals(NativeAdActivity::class.java.name, screen(a, interstitial(a)).component!!.className)
    }

    @Test
    fun inHouseInterstitialOpensScreenForOrientation() {
        val a = launch(*inHouse)
        val i = screen(a, interstitial(a))
        val name = i.component!!.className
        val grid = GridActivityForAllGameList::class.java.name
        // Any of these three screens is accepted.
        val portrait = listOf(PortraitActivityForLandscapeGame::class.java.name, PortraitActivityForGameBanner::class.java.name, grid)
        assertTrue(name, name in portrait)
        // The grid screen gets a JSON list under KEY_GAMES_TO_SHOW, while the single-game screens
        // get one object under KEY_GAME_TO_SHOW.
        val key = if (name == grid) "KEY_GAMES_TO_SHOW" else "KEY_GAME_TO_SHOW"
        assertTrue(i.getStringExtra(key)!!.contains("com.example.burgershop"))
    }

    @Test
    fun nothingLoadedCallsBackAtOnce() {
        val a = launch(
            fmt("interstitialAd", ad("interstitial", "")),
            fmt("rewardAd", ad("rewarded", "")),
            fmt("rewardInterstitial", ad("rewardedInterstitial", "")),
        )
        // Both fragments of the load-failure message for entry 0.
        val failed = arrayOf("onAdFailedToLoad Interstitial ", "index: (0)")
        // One failure is logged at launch.
        assertEquals(1, count(*failed))
        // Nothing is loaded, so the callback has already run before any idling.
        assertEquals(1, interstitial(a).size)
        // The show attempt starts a fresh load, which fails again and brings the count to 2.
        idle(); assertEquals(2, count(*failed))
        // With nothing loaded, the rewarded call still reports its id, with earned set to false.
        assertEquals(listOf("c" to false), call { cb -> a.adManager.showRewardedAds("c") { id, e -> cb(id to e) } })
        assertEquals(listOf("l" to false), call { cb -> a.adManager.showRewardedInterstitialAds("l") { id, e -> cb(id to e) } })
        // With nothing to show, the box call reports true straight away without opening a dialog.
        assertEquals(listOf(true), call<Boolean> { a.adManager.showBoxDialog(it) })
    }

    @Test
    fun fullScreenAdsThatFailToShowStillCallBack() {
        val a = launch(*admob)
        // After pause and stop, each full-screen show still calls back once the looper runs, and
        // no reward is earned.
        c.pause().stop()
        assertEquals(1, afterAd(interstitial(a)).size)
        assertEquals(listOf("coins" to false), afterAd(call { cb -> a.adManager.showRewardedAds("coins") { id, e -> cb(id to e) } }))
        assertEquals(listOf("lives" to false), afterAd(call { cb -> a.adManager.showRewardedInterstitialAds("lives") { id, e -> cb(id to e) } }))
    }

    @Test
    fun levelCompleteCallsBackAfterDismissal() {
        val a = launch(*admob)
        // The level-complete callback also waits until the ad has gone.
        assertEquals(1, afterAd(call<Unit> { cb -> a.adManager.showLevelCompleteAds { cb(Unit) } }).size)
    }

    @Test
    fun rewardedAdsReportEarned() {
        val a = launch(*admob)
        // A shown rewarded ad, and a shown rewarded interstitial, report their id with earned set
        // to true.
        assertEquals(listOf("coins" to true), afterAd(call { cb -> a.adManager.showRewardedAds("coins") { id, e -> cb(id to e) } }))
        assertEquals(listOf("lives" to true), afterAd(call { cb -> a.adManager.showRewardedInterstitialAds("lives") { id, e -> cb(id to e) } }))
    }

    @Test
    fun interstitialChainSkipsFailedEntryAndRestartsAfterShow() {
        // Entry 0 fails and entry 1 loads.
        val a = launch(fmt("interstitialAd", ad("interstitial", ""), ad("interstitial", "i-2")))
        val failed = arrayOf("onAdFailedToLoad Interstitial ", "index: (0)")
        val loaded = "Interstitial onAdLoaded for index: 1"
        assertEquals(1, count(*failed)); assertEquals(1, count(loaded))
        assertEquals(1, afterAd(interstitial(a)).size)
        // After the show the chain starts again from entry 0, which fails again, and entry 1 loads
        // again, so both counts reach 2.
        assertEquals(2, count(*failed)); assertEquals(2, count(loaded))
    }
}
