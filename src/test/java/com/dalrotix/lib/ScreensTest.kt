/*
 * Drives the in-house ad screens, the native ad screen and the extension helpers under
 * Robolectric, and checks what each shows, logs and allows. Analytics events are read back from
 * the FirebaseAnalytics log tag. Timers are advanced with idleFor on the main looper, while waits
 * on the local server use Host.waitFor in real time. A screen that AdManager starts is only queued
 * by Robolectric, so tests build the activity themselves from the captured intent.
 */
package com.dalrotix.lib

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrotix.lib.data.model.AdModel.AppDetail
import com.dalrotix.lib.extensions.applyTint
import com.dalrotix.lib.extensions.gone
import com.dalrotix.lib.extensions.inflate
import com.dalrotix.lib.extensions.invisible
import com.dalrotix.lib.extensions.load
import com.dalrotix.lib.extensions.toJsonList
import com.dalrotix.lib.extensions.touchListener
import com.dalrotix.lib.extensions.visible
import com.dalrotix.lib.ui.activities.*
import com.dalrotix.lib.ui.views.TimerButtonView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    // No image URLs: Glide's placeholder animation would move Robolectric's clock past the timers.
    private val app = AppDetail(1, "Burger Shop", "com.example.burgershop", shortDescription = "Cook burgers.")

    /**
     * Trimmed messages, so that checks can compare whole lines such as "event ad_click".
     */
    private fun events() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg.trim() }
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /**
     * A typed shorthand for findViewById.
     */
    private fun <T : View> Activity.view(id: Int) = findViewById<T>(id)

    /** More apps: featured app, recommended apps first with their ribbon, a tap → store and ad_click, the timer closes it. */
    @Test
    fun moreAppsScreenShowsFeaturedAndRecommendedFirst() {
        // The default stub, with apps 1 to 4 in the moreApps list.
        val server = Host.server()
        Host.grantNotifications()
        val splash = Host.launch().get()
        // A banner view being present means init has finished.
        assertTrue(Host.waitFor { splash.view<android.view.ViewGroup>(R.id.mainLayoput).childCount > 0 })
        splash.adManager.showMoreApps()
        // showMoreApps starts its screen for a result, so wait until that start is queued.
        Host.waitFor { shadowOf(splash).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(splash).nextStartedActivityForResult.intent
        // The activity is built from the captured intent, because the start was only recorded.
        val screen = Robolectric.buildActivity(MoreAppsActivity::class.java, intent).setup().get()
        // The featured slot shows Cake Maker from the stub.
        assertEquals("Cake Maker", screen.view<TextView>(R.id.tvFeaturedTitle).text.toString())
        val list = screen.view<RecyclerView>(R.id.rvMoreApps)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The recommended app takes position 0 and shows the ribbon.
        assertEquals("Pizza Party", first.findViewById<TextView>(R.id.tvAppTitle).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.ribbonRecommended).visibility)
        // Position 1 may have no attached holder, so one is created and bound by hand.
        val second = list.adapter!!.createViewHolder(list, 0).also { list.adapter!!.bindViewHolder(it, 1) }.itemView
        assertEquals(View.GONE, second.findViewById<View>(R.id.ribbonRecommended).visibility)
        assertTrue("event ad_impression" in events())
        first.performClick()
        // A tap opens the store page of the tapped app.
        assertTrue(shadowOf(screen).nextStartedActivity.dataString!!.startsWith("market://details?id=com.example.pizzaparty&referrer="))
        // The click is logged with MoreAppsRecommendedGame as its adLayout.
        assertTrue("event ad_click" in events() && "adLayout = MoreAppsRecommendedGame" in events())
        // On this screen the timer button closes it without any idling first.
        screen.view<TimerButtonView>(R.id.timerButton).performClick()
        assertTrue(screen.isFinishing)
        server.shutdown()
    }

    /** More apps with no matching app opens nothing and gives the banner back. */
    @Test
    fun moreAppsWithNothingToShowRestoresTheBanner() {
        // Replaces the moreApps list with an id that matches no app detail. This relies on the
        // stub containing that exact text.
        val server = Host.server(File("stubs/placements.json").readText().replace("\"moreApps\": [1, 2, 3, 4]", "\"moreApps\": [99]"))
        Host.grantNotifications()
        val splash = Host.launch().get()
        val main = splash.view<android.view.ViewGroup>(R.id.mainLayoput)
        assertTrue(Host.waitFor { main.childCount > 0 })
        splash.adManager.showMoreApps()
        shadowOf(Looper.getMainLooper()).idle()
        // No screen is started.
        assertNull(shadowOf(splash).peekNextStartedActivityForResult())
        // The banner is visible again after the call.
        assertEquals(View.VISIBLE, main.getChildAt(0).visibility)
        server.shutdown()
    }

    /** Every in-house screen shows its app, logs, blocks back until its timer ends, closes through it. */
    @Test
    fun inHouseScreensShowTheirAppAndCloseOnlyThroughTheTimer() {
        // One app as JSON for the single-game screens.
        val single = Gson().toJson(app)
        val screens = listOf(LandscapeActivityForLandscapeGame::class.java, LandscapeActivityForPortraitGame::class.java,
            LandscapeActivityForPortraitGame2::class.java, PortraitActivityForLandscapeGame::class.java,
            PortraitActivityForPortraitGame::class.java, PortraitActivityForGameBanner::class.java,
            GridActivityForAllGameList::class.java)
        for (screen in screens) {
            // Without the extras, each screen finishes at once.
            assertTrue(screen.simpleName, Robolectric.buildActivity(screen).setup().get().isFinishing)
            val grid = screen == GridActivityForAllGameList::class.java
            // A close timer of 2, which the two one-second idles below use up.
            val intent = Intent(RuntimeEnvironment.getApplication(), screen).putExtra("KEY_CLOSE_BUTTON_TIMER", 2)
                .putExtra(if (grid) "KEY_GAMES_TO_SHOW" else "KEY_GAME_TO_SHOW", if (grid) listOf(app).toJsonList() else single)
            // Cleared so that the events checked come from this screen only.
            ShadowLog.clear()
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            // The grid shows its game as row 0 of a RecyclerView, while the other screens show it
            // in the content view's first child.
            val root = if (grid) activity.view<RecyclerView>(R.id.rvMixView).findViewHolderForAdapterPosition(0)!!.itemView
                else activity.view<View>(android.R.id.content).let { (it as FrameLayout).getChildAt(0) }
            assertEquals(screen.simpleName, "Burger Shop", root.findViewById<TextView>(R.id.tvAppTitle).text.toString())
            // The adLayout logged equals the screen's class name.
            assertTrue(events().containsAll(listOf("event ad_impression", "adLayout = ${screen.simpleName}")))
            root.performClick()
            assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("market://details?id=com.example.burgershop"))
            assertTrue("event ad_click" in events())
            val timer = activity.view<TimerButtonView>(R.id.timerButton)
            // Back and an early timer tap are both ignored while the timer runs.
            activity.onBackPressedDispatcher.onBackPressed()
            timer.performClick()
            // After 1 of the 2 seconds, the screen is still open and the button is not yet
            // enabled.
            idle(1)
            assertFalse(screen.simpleName, activity.isFinishing || timer.isCloseEnabled)
            idle(1)
            // Once the second second has passed, a tap closes the screen.
            timer.performClick()
            assertTrue(screen.simpleName, activity.isFinishing)
        }
    }

    /** The native interstitial screen shows the ad handed over by BaseApplication and finishes without one. */
    @Test
    fun nativeAdScreenShowsTheAdAndClosesThroughTheTimer() {
        // With no native ad on the application, the screen finishes at once.
        assertTrue(Robolectric.buildActivity(NativeAdActivity::class.java).setup().get().isFinishing)
        val application = RuntimeEnvironment.getApplication() as BaseApplication
        // The ad is handed over through the application's nativeAd field.
        application.nativeAd = NativeAd("Ad n-1", "Native ad from n-1", "Install", null, 4.0)
        val activity = Robolectric.buildActivity(NativeAdActivity::class.java).setup().get()
        assertEquals("Ad n-1", activity.view<TextView>(R.id.tvHeadline).text.toString())
        assertEquals("Install", activity.view<TextView>(R.id.btnCta).text.toString())
        // Back is ignored while the timer runs.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        // After five seconds, a tap on the timer button closes the screen.
        idle(5)
        activity.view<TimerButtonView>(R.id.timerButton).performClick()
        assertTrue(activity.isFinishing)
    }

    /** The view helpers that host code calls. */
    @Test
    fun viewHelpers() {
        val server = Host.server()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity).also { activity.setContentView(it) }
        val image = ImageView(activity).also { parent.addView(it) }
        // The image is loaded from the local server in the background, so the test waits in real
        // time for the bitmap.
        image.load(server.url("/icon1.png").toString())
        assertTrue(Host.waitFor { image.drawable is BitmapDrawable })
        val before = image.drawable
        image.load("")
        assertSame(before, image.drawable)
        image.gone(); assertEquals(View.GONE, image.visibility)
        image.invisible(true); assertEquals(View.INVISIBLE, image.visibility)
        image.visible(true); assertEquals(View.VISIBLE, image.visibility)
        // inflate returns a view that is not attached, yet has layout params of the parent's type.
        val inflated = parent.inflate(R.layout.item_banner_icon_ad)
        assertNull(inflated.parent)
        assertTrue(inflated.layoutParams is FrameLayout.LayoutParams)
        var touches = 0
        var clicks = 0
        image.setOnClickListener { clicks++ }
        image.touchListener { touches++ }
        // A down then an up at the same point counts one touch and no click, as the assertion
        // below shows.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            image.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1f, 1f, 0))
        assertEquals(1 to 0, touches to clicks)
        var tint: Int? = null
        // A drawable that records the tint it receives instead of applying it.
        val drawable = object : ColorDrawable() {
            override fun setTintList(list: android.content.res.ColorStateList?) { tint = list?.defaultColor }
        }
        val tinted = ImageView(activity).apply { setImageDrawable(drawable) }
        tinted.applyTint()
        // Before primaryColor is set, applyTint passes on no tint.
        assertNull(tint)
        (activity.application as BaseApplication).primaryColor = 0xFF1E88E5.toInt()
        // Once primaryColor is set, the drawable receives it as its tint.
        tinted.applyTint()
        assertEquals(0xFF1E88E5.toInt(), tint)
        server.shutdown()
    }
}
