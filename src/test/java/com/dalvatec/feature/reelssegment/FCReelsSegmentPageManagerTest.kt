/*
 * Drives FCReelsSegmentPageManager the way the React bridge would: it creates the view with tag 9
 * and sends the newReelsList and onScreenVisible commands. It then reads both the RecyclerView and
 * the event lines written to JsOut. JsOut is redirected into a byte buffer before each test and
 * reset afterwards, and the video player manager is initialised with the application first. Media
 * URLs point at the local StubServer so the player loads a real clip. The run helper advances
 * simulated time in 50 ms steps while letting real threads make progress, which the autoplay and
 * scroll timers need.
 */
package com.dalvatec.feature.reelssegment

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alneren.video.FCVideoPlayerManager
import com.dalvatec.R
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.standin.JsOut
import com.facebook.react.uimanager.ThemedReactContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class FCReelsSegmentPageManagerTest {
    private lateinit var server: StubServer
    /**
     * Collects every line written to JsOut, in order, for the assertions on view events.
     */
    private val out = ByteArrayOutputStream()

    @Before
    fun start() {
        server = StubServer.routes(StubServer(0, File("stubs/data"))).start()
        JsOut.setOut(PrintStream(out, true))
        FCVideoPlayerManager.initialize(RuntimeEnvironment.getApplication(), false, false)
    }

    @After
    fun stop() {
        JsOut.setOut(null)
        server.stop()
    }

    private fun run(ms: Long) {
        // For ms = 12500 this loops 250 times; each step sleeps 5 ms of real time for background
        // threads and moves the main looper clock by 50 ms, so simulated time tracks ms while real
        // time stays near ms/10.
        for (done in 0 until ms step 50) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        // A final real-time pause lets work posted from background threads land before the caller
        // asserts.
        Thread.sleep(100)
    }

    @Test
    fun newReelsListAndScreenVisibleShowRowsAutoplayAndEmitEvents() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the device's part: the resumed activity's window is shown
        ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView.parent, "dispatchAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        // Draining the looper delivers the visibility change before the view is created.
        shadowOf(Looper.getMainLooper()).idle()
        val appContext = ReactApplicationContext(activity)
        val manager = FCReelsSegmentPageManager(appContext)
        // Tag 9 is the React view tag, which is why every expected event line starts with
        // viewEvent 9.
        val view = manager.createView(9, ThemedReactContext(appContext, activity))
        activity.setContentView(view)
        val reels = Arguments.createArray()
        // Three reels with ids 101 to 103 and like counts 10, 20 and 30, all sharing one clip URL.
        for (i in 1..3) reels.pushMap(Arguments.createMap().apply {
            putInt("videoId", 100 + i)
            putString("url", server.baseUrl() + "/media/sample.mp4")
            putString("deeplinkUrl", "app://reels/${100 + i}")
            putString("title", "Reel $i")
            putString("thumbnail", server.baseUrl() + "/media/placeholder.png")
            putString("channelName", "Channel")
            putString("channelProfileImage", server.baseUrl() + "/media/placeholder.png")
            putInt("channelId", 7)
            putInt("likeCount", 10 * i)
        })
        // Command ids are taken from the manager's own commands map; each command's arguments are
        // wrapped in an outer array, as receiveCommand receives them.
        val commands = manager.commandsMap!!
        manager.receiveCommand(view, commands["newReelsList"]!!, Arguments.createArray().apply { pushArray(reels) })
        manager.receiveCommand(view, commands["onScreenVisible"]!!, Arguments.createArray().apply { pushBoolean(true) })
        // Gives 12.5 seconds of simulated time for the list to bind, autoplay to start and the
        // automatic scrolls to run.
        run(12_500)

        val list = view.getChildAt(0) as RecyclerView
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Reel 1", list.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
        val js = out.toString()
        // The section impression must be the very first event, before any scroll or click event.
        assertTrue(js, js.startsWith("viewEvent 9 onSectionImpression {}\n"))
        // An automatic scroll to the right from position 2, with slotPosition -1, is expected
        // among the events.
        assertTrue(js, js.contains("viewEvent 9 onItemScroll {\"direction\":\"right\",\"slotPosition\":-1,\"previousPos\":2,\"scrollType\":\"auto\"}"))

        // Clicking the second row's container should report the second reel, videoId 102.
        list.getChildAt(1).findViewById<android.view.View>(R.id.reel_container).performClick()
        run(200)
        assertTrue(out.toString(), out.toString().contains("viewEvent 9 onReelClicked {\"videoId\":102,"))
    }
}
