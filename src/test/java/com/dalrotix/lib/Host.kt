package com.dalrotix.lib

import android.Manifest
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.dalrotix.lib.ui.activities.SplashActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** The host game's side for AppRun and the tests: a placement server on this machine and SplashActivity. */
object Host {
    const val PACKAGE = "com.TormeTro.ToyCookingGames"

    /** Serves [placements] (with {server} replaced by its own URL) for the package, or [code] without a body. */
    fun server(placements: String? = File("stubs/placements.json").readText(), code: Int = 200): MockWebServer {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val name = request.requestUrl!!.encodedPath.removePrefix("/")
                val file = File("stubs", name)
                return when {
                    name == PACKAGE && placements != null && code == 200 ->
                        MockResponse().setBody(placements.replace("{server}", server.url("/").toString()))
                    name.endsWith(".png") && file.isFile -> MockResponse().setBody(Buffer().write(file.readBytes()))
                    else -> MockResponse().setResponseCode(if (code == 200) 404 else code)
                }
            }
        }
        server.start()
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("baseUrl" to server.url("/").toString()))
        return server
    }

    fun grantNotifications() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    fun launch(): ActivityController<SplashActivity> = Robolectric.buildActivity(SplashActivity::class.java).setup()

    /** Runs the main looper until [done] holds or [millis] pass; returns whether it held. */
    fun waitFor(millis: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }
}
