package com.dorvero.ng

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.core.VmaxRegistry
import com.dorvero.ng.core.VmaxReward
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAdEventListener
import com.dorvero.ng.videohelper.VmaxAdInstreamVideo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VmaxPreRollTest {
    private val server = StubServer.routes(StubServer(0, File("stubs/data"))).start()

    @After
    fun stop() = server.stop()

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", condition())
    }

    @Test
    fun preRollIsRequestedParsedPlayedAndTracked() {
        System.setProperty("vmax.source.config.url", server.baseUrl() + "/vmax")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        VmaxRegistry.getInstance()!!.addVmaxAd(VmaxAdInstreamVideo::class.java)
        var initialised = false
        VmaxManager.getInstance()!!.initialize("demo-account", "demo-app", "MBKCWJ323FzSuGSPBKUPhJKcJcxCvvDC8cGdi2QFrzk=",
            "demo-key", activity.applicationContext, object : VmaxManager.InitializationStatusListener {
                override fun onSuccess() { initialised = true }
                override fun onFailure(vmaxError: VmaxError?) = throw AssertionError("init failed $vmaxError")
            })
        await("init") { initialised }

        val events = mutableListOf<String>()
        val space = VmaxManager.getInstance()!!.createVmaxAdSpace("preroll1", activity)!!
        space.addAdEventListener(object : VmaxAdEventListener {
            override fun onAdReady(vmaxAdSpace: VmaxAdSpace?) { events.add("ready") }
            override fun onAdError(vmaxAdSpace: VmaxAdSpace?, vmaxError: VmaxError?) { events.add("error $vmaxError") }
            override fun onAdRender(vmaxAdSpace: VmaxAdSpace?) { events.add("render") }
            override fun onAdRefresh(vmaxAdSpace: VmaxAdSpace?) {}
            override fun onAdClose(vmaxAdSpace: VmaxAdSpace?) { events.add("close") }
            override fun onAdClick(vmaxAdSpace: VmaxAdSpace?) {}
            override fun onAdRewarded(vmaxAdSpace: VmaxAdSpace?, vmaxReward: VmaxReward<*>) {}
        })
        VmaxManager.getInstance()!!.process(VmaxManager.getInstance()!!.createAdspotRequestBuilder().addAdSpace(space).build()!!)
        await("ad ready") { events.isNotEmpty() }
        assertEquals(listOf("ready"), events)

        val container = FrameLayout(activity)
        activity.setContentView(container)
        space.showAd(container)
        await("ad end") { "close" in events }
        val tracked = server.received.filter { it.startsWith("vmax track tag=preroll1&event=") }.map { it.substringAfter("event=") }
        assertEquals(listOf("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"),
            tracked.filter { it != "billed" })
    }
}
