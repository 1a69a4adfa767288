/*
 * Shows the product rail against a local stub GraphQL server and checks what it requests, what it
 * renders and what it reports. Before each test a StubServer serves files from stubs/data, its
 * address goes into the alneren.graphql.url system property, and JsOut is pointed at an in-memory
 * stream; stop undoes all three. showRail creates the rail through its view manager, sets the
 * segment props and returns the inner RecyclerView. Tests then poll with waitFor, because items
 * and events appear only after the requests complete. One test also clicks a product and checks
 * the analytics event and the activity it opens.
 */
package com.ixtetix

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alneren.shop.R
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.standin.JsOut
import com.facebook.react.uimanager.ThemedReactContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ProductRailViewManagerTest {
    private lateinit var server: StubServer
    private val out = ByteArrayOutputStream()

    @Before
    fun start() {
        // baseUrl gives the address the server actually listens on, and it is read back right away
        // for the property.
        server = StubServer.routes(StubServer(0, File("stubs/data"))).start()
        // Points the rail's GraphQL requests at the stub server through a system property, which
        // stop clears again.
        System.setProperty("alneren.graphql.url", server.baseUrl() + "/graphql")
        JsOut.setOut(PrintStream(out, true))
    }

    @After
    fun stop() {
        JsOut.setOut(null)
        System.clearProperty("alneren.graphql.url")
        server.stop()
    }

    /**
     * Polls for up to 10 s. Each round idles the main looper so posted callbacks run, then sleeps
     * 20 ms. A last idle runs anything posted just as the condition turned true. A timeout does
     * not fail here; the assertions that follow do.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun showRail(activity: Activity, refreshToken: String?): RecyclerView {
        val appContext = ReactApplicationContext(activity)
        val manager = ProductRailViewManager(appContext)
        // The view tag 7 reappears as the target in every "viewEvent 7" line.
        val rail = manager.createView(7, ThemedReactContext(appContext, activity))
        activity.setContentView(rail)
        // widgetId 11 becomes the id sent to fetchWidgetSegments, while placement "home" and
        // segmentId 3 form the ShopProductsBar filter, as the server's received requests show.
        manager.setSegmentInfo(rail, Arguments.createMap().apply {
            putInt("segmentId", 3)
            putString("placement", "home")
            putInt("widgetId", 11)
            putString("railTheme", "light")
            // userInfo is added only when a token is given, so passing null covers props without
            // it.
            refreshToken?.let { token -> putMap("userInfo", Arguments.createMap().apply { putString("refreshToken", token) }) }
        })
        // The rail is a container, and its first child is the product list.
        return rail.getChildAt(0) as RecyclerView
    }

    @Test
    fun railShowsTheServersProductsAndEmitsAnalyticsEvents() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = showRail(activity, "refresh-token-1")
        waitFor { list.childCount > 0 && out.toString().contains("ShopSegmentWidgetLoaded") }

        // The two requests are compared as a set, so their order does not matter.
        assertEquals(setOf("graphql fetchWidgetSegments {\"id\":11}", "graphql ShopProductsBar {\"filter\":{\"placement\":\"home\",\"shopSegmentId\":3}}"),
            server.received.toSet())
        assertEquals(3, list.adapter!!.itemCount)
        val first = list.getChildAt(0)
        assertEquals("Home Jersey", first.findViewById<TextView>(R.id.f).text.toString())
        // The selling price 700 is shown with the rupee sign and one decimal. The "30% Off" label
        // matches 700 against a maximum retail price of 999: 1 - 700/999 ≈ 0.299, shown as 30%.
        assertEquals("₹700.0", first.findViewById<TextView>(R.id.d).text.toString())
        assertEquals("30% Off", first.findViewById<TextView>(R.id.c).text.toString())
        assertTrue(out.toString().contains("viewEvent 7 onAnalyticsEvent {\"source\":\"FCHomePage\",\"eventName\":\"ShopSegmentWidgetLoaded\"}"))

        first.performClick()
        waitFor { out.toString().contains("ProductClicked") }
        assertTrue(out.toString().contains("viewEvent 7 onAnalyticsEvent {\"productSku\":\"SKU-1\",\"productName\":\"Home Jersey\",\"maxRetailPrice\":999,"
            + "\"sellingPrice\":700,\"targetUrl\":\"/product/p1\",\"altText\":\"Home Kit\",\"source\":\"FCHomePage\",\"eventName\":\"ProductClicked\"}"))
        // The click opens an activity whose url extra is built from the product's data plus
        // traffic-source query parameters. Its refreshToken extra is the one passed in userInfo.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("https://www.storefront.example/shop/category/team-jerseys/team-jerseys-home-kit/SKU-1?trafficSource=FCAndroid&webviewIntentSupported=true",
            opened.getStringExtra("url"))
        assertEquals("refresh-token-1", opened.getStringExtra("refreshToken"))
    }

    @Test
    fun railWithoutUserInfoStillShowsTheProducts() {
        val list = showRail(Robolectric.buildActivity(Activity::class.java).setup().get(), null)
        waitFor { list.childCount > 0 }

        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Home Jersey", list.getChildAt(0).findViewById<TextView>(R.id.f).text.toString())
    }
}
