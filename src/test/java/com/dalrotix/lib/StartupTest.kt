/*
 * Robolectric tests that launch SplashActivity against a MockWebServer from Host and check the
 * mainLayoput container, the DalrotixAds log lines, the cached response, dialogs, permission
 * requests and network callbacks. Most tests go through start, which always shuts the server down.
 * Preferences seeded before a launch are read by that launch. Log counts add up over all launches
 * in one test, so a count that stays the same shows that a later launch skipped that path.
 */
package com.dalrotix.lib

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.dalrotix.lib.data.model.AdModel
import com.dalrotix.lib.ui.activities.SplashActivity
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.gson.Gson
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

/** Start-up, update dialog, permission, app-open, offline, network and lifecycle paths through SplashActivity's AdManager against a local placement server. */
@RunWith(RobolectricTestRunner::class)
class StartupTest {
    /**
     * Tests derive variants of this file by string replace, so the spellings they target
     * ("appVersion": 5, "internetRequired": false, the app-open list, {server}) must stay verbatim
     * in the file, or the replace changes nothing.
     */
    private val json = File("stubs/placements.json").readText()
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences(Host.PACKAGE, 0)
    /**
     * commit writes at once, so the next launch sees the seeded response.
     */
    private fun cache(s: String) = prefs.edit().putString("previousApiResponse", s).commit()
    private fun logs() = ShadowLog.getLogsForTag("DalrotixAds").map { it.msg }
    private fun count(m: String) = logs().count { it == m }
    /**
     * Advances the paused main looper, running the posts that fall due, such as the stubs' ad
     * callbacks.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun root(c: ActivityController<SplashActivity>) = c.get().findViewById<ViewGroup>(R.id.mainLayoput)
    /**
     * Waits for the container's first child, which the tests take as the banner.
     */
    private fun banner(c: ActivityController<SplashActivity>): View? {
        assertTrue(Host.waitFor { root(c).childCount > 0 })
        return root(c).getChildAt(0)
    }

    /**
     * grant false leaves notifications ungranted, so the activity has to ask for them.
     */
    private fun start(body: String? = json, code: Int = 200, grant: Boolean = true,
                      test: (ActivityController<SplashActivity>, MockWebServer) -> Unit) {
        val server = Host.server(body, code)
        try {
            if (grant) Host.grantNotifications()
            test(Host.launch(), server)
        } finally { server.shutdown() }
    }

    @Test fun startWithServerPlacements() = start { c, server ->
        assertTrue(banner(c) is NativeAdView)
        // The placement request is the package name at the server root.
        assertEquals("/${Host.PACKAGE}", server.takeRequest().path)
        val a = c.get().application as BaseApplication
        assertEquals(Color.parseColor("#1E88E5"), a.primaryColor)
        assertEquals(Color.parseColor("#FFF3E0"), a.secondaryColor)
        val cached = prefs.getString("previousApiResponse", null)!!
        // The response is stored pretty-printed, with a line break and a four-space indent before
        // allAds.
        assertTrue(cached.contains("\n    \"allAds\""))
        // Fill the {server} placeholder, then parse both sides so the comparison is of content,
        // not layout.
        val served = json.replace("{server}", server.url("/").toString())
        assertEquals(Gson().fromJson(served, AdModel::class.java), Gson().fromJson(cached, AdModel::class.java))
        assertEquals(1, count("onInitializationComplete() called"))
    }

    /**
     * With no cache, a 500 gives the default config and an AdView. Once the fixture is cached, the
     * next 500 launch shows a NativeAdView without a second default init.
     */
    @Test fun offlineStartUsesCacheElseDefaults() = start(code = 500) { c, _ ->
        assertTrue(banner(c) is AdView)
        assertEquals(1, count("initWithDefaultConfig() called"))
        cache(json)
        val c2 = Host.launch()
        assertTrue(banner(c2) is NativeAdView)
        assertEquals(1, count("initWithDefaultConfig() called"))
    }

    /**
     * Raising appVersion to 6 brings a non-cancelable dialog that outlives its update click and 1
     * s, with no setup and no banner.
     */
    @Test fun newerAppVersionShowsBlockingUpdateDialog() = start(json.replace("\"appVersion\": 5", "\"appVersion\": 6")) { c, _ ->
        assertTrue(Host.waitFor { ShadowDialog.getLatestDialog() != null })
        val d = ShadowDialog.getLatestDialog()
        assertFalse(shadowOf(d).isCancelable)
        d.findViewById<View>(R.id.btnUpdate).performClick()
        assertTrue(shadowOf(c.get()).nextStartedActivity.dataString!!.startsWith("market://details?id=${Host.PACKAGE}&"))
        idle(1000)
        assertTrue(d.isShowing)
        assertEquals(0, count("setupHelpers() called"))
        assertEquals(0, root(c).childCount)
    }

    /**
     * Only POST_NOTIFICATIONS is asked for, and monetization waits. A denial still yields a
     * banner, with no second request.
     */
    @Test fun notificationPermissionAskedThenSetupGoesOn() = start(grant = false) { c, _ ->
        idle(1000)
        val req = shadowOf(c.get()).lastRequestedPermission!!
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), req.requestedPermissions)
        assertEquals(0, count("initMonetization() called"))
        c.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        banner(c)
        assertSame(req, shadowOf(c.get()).lastRequestedPermission)
    }

    @Test fun appOpenAdOnLaterLaunchAndOnReturn() {
        prefs.edit().putBoolean("isFirstLaunch", false).commit()
        start { c, _ ->
            assertTrue(Host.waitFor { count("onInitializationComplete() called") > 0 })
            val l = logs()
            val shown = l.indexOf("Will show ad.")
            val dismissed = l.indexOf("onAdDismissedFullScreenContent() called")
            // Required order: shown, then dismissed, then SDK init complete.
            assertTrue(shown in 0 until dismissed && dismissed < l.indexOf("onInitializationComplete() called"))
            idle(100)
            // Back from background, there is no second show 400 ms after resume, and there is one
            // by 600 ms.
            c.pause().stop().restart().resume()
            idle(400)
            assertEquals(1, count("Will show ad."))
            idle(200)
            assertEquals(2, count("Will show ad."))
        }
    }

    /**
     * The stub's show fails below STARTED, and initialization must still complete.
     */
    @Test fun laterLaunchGoesOnWhenAppOpenAdCannotShow() {
        prefs.edit().putBoolean("isFirstLaunch", false).commit()
        val server = Host.server()
        try {
            Host.grantNotifications()
            // Never started (as when the user leaves at once), so the loaded app-open ad cannot show.
            Robolectric.buildActivity(SplashActivity::class.java).create()
            assertTrue(Host.waitFor { count("onInitializationComplete() called") > 0 })
        } finally { server.shutdown() }
    }

    @Test fun laterLaunchGoesOnPastUnusableAppOpenEntries() {
        prefs.edit().putBoolean("isFirstLaunch", false).commit()
        val appOpen = "[ { \"adtype\": \"appOpenAd\", \"adunitid\": \"app-open-1\" } ]"
        // First a null entry, then an unknown type before a valid one. count > i needs one more
        // init per launch, and there is only one show in total.
        for ((i, ads) in listOf("[null]", "[{\"adtype\":\"other\"}, {\"adtype\":\"appOpenAd\",\"adunitid\":\"a-2\"}]").withIndex())
            start(json.replace(appOpen, ads)) { _, _ -> assertTrue(Host.waitFor { count("onInitializationComplete() called") > i }) }
        assertEquals(1, count("Will show ad."))
    }

    @Test fun recreatedActivityLeavesNoStaleLifecycleListener() = start { c, _ ->
        banner(c)
        val foregrounded = count("onAppForegrounded() called")
        c.recreate()
        // A listener left from the old instance would add a second call.
        assertEquals(foregrounded + 1, count("onAppForegrounded() called"))
    }

    @Test fun backgroundPausesBannerTimerAndLastDestroyTearsDown() = start(
        """{"allAds":{"bannerAd":{"ads":[{"adtype":"inHouseBanner","apps":[1]}],"inHouseBannerAdRefresh":2}},
           "appDetails":[{"id":1,"name":"A","package_name":"a.b"}]}""") { c, _ ->
        val first = banner(c)
        c.pause().stop()
        // Stopped for 3 s, past the refresh of 2, the banner stays.
        idle(3000)
        assertSame(first, root(c).getChildAt(0))
        c.restart().resume()
        // After resume, 2.1 s brings one refresh, which replaces the view in place.
        idle(2100)
        assertEquals(1, root(c).childCount)
        assertNotSame(first, root(c).getChildAt(0))
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        assertEquals(1, cm.networkCallbacks.size)
        // Destroying an unrelated activity tears nothing down. Destroying the splash runs destroy
        // once and drops its one network callback.
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop().destroy()
        assertEquals(0, count("destroy() called"))
        c.pause().stop().destroy()
        assertEquals(1, count("destroy() called"))
        assertTrue(cm.networkCallbacks.isEmpty())
    }

    @Test fun regainedNetworkRunsSetupAfterOfflineStart() {
        // The cache demands internet, there is no active network, and the server fails.
        cache(json.replace("\"internetRequired\": false", "\"internetRequired\": true"))
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setDefaultNetworkActive(false)
        start(code = 500) { c, _ ->
            assertTrue(Host.waitFor { "gatherUserConsent() finished with isConsentGiven: false" in logs() })
            idle(1000)
            assertEquals(0, root(c).childCount)
            assertTrue(logs().none { it.startsWith("initializeAds() called") })
            shadowOf(cm).setDefaultNetworkActive(true)
            val net = cm.activeNetwork!!
            shadowOf(cm).setNetworkCapabilities(net, ShadowNetworkCapabilities.newInstance()
                .also { shadowOf(it).addCapability(NET_CAPABILITY_INTERNET) })
            // The callbacks are fired by hand with an INTERNET-capable network, and setup then
            // runs to a native banner.
            shadowOf(cm).networkCallbacks.forEach { it.onAvailable(net) }
            assertTrue(banner(c) is NativeAdView)
        }
    }
}
