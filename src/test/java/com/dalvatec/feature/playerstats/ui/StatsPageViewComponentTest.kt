/*
 * Robolectric tests that mount StatsPageViewComponent in a plain FragmentActivity and point its
 * GraphQL calls at a local StubServer, then check the request sent for a match id and what the
 * screen shows. The server is started before each test and its URL is published through the
 * alneren.graphql.url system property. After each test the property is cleared and the server
 * stopped. Because the response arrives on another thread, each test polls the main looper until
 * the expected state appears or ten seconds pass.
 */
package com.dalvatec.feature.playerstats.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalvatec.R
import com.facebook.react.bridge.Arguments
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class StatsPageViewComponentTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // Port 0 lets the server pick a free port, read back through baseUrl(); responses are
        // served from files under stubs/data.
        server = StubServer.routes(StubServer(0, File("stubs/data"))).start()
        System.setProperty("alneren.graphql.url", server.baseUrl() + "/graphql")
    }

    @After
    fun stopServer() {
        System.clearProperty("alneren.graphql.url")
        server.stop()
    }

    /**
     * Props carry a theme and the match id; the component's view is made the activity's content so
     * it is attached and laid out.
     */
    private fun showStatsPage(matchId: Int): View {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val props = Arguments.createMap().apply {
            putString("theme", "light")
            putInt("matchId", matchId)
        }
        val root = StatsPageViewComponent(activity, "stats", props).asView()
        activity.setContentView(root)
        return root
    }

    @Test
    fun statsPageForAMatchShowsTheServersPlayersSortedAndFilteredByRole() {
        val root = showStatsPage(49605)
        val list = root.findViewById<RecyclerView>(R.id.stats_recycler)
        fun shown() = (list.adapter as PlayerStatsAdapter?)?.playerStats?.map { it.basicInfo.shortName }.orEmpty()
        val deadline = System.currentTimeMillis() + 10_000
        // Idles the main looper and sleeps briefly in turn so callbacks posted from the network
        // thread can run; the loop ends once the adapter holds any players or after 10 seconds,
        // and the assertions below then show what went wrong.
        while (shown().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One more idle lets the RecyclerView bind its first rows after the adapter was filled.
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one request is expected, recorded by the server as the operation name plus its
        // variables, with isLoggedIn false.
        assertEquals(listOf("graphql StatsPlayerListing {\"matchId\":49605,\"isLoggedIn\":false}"), server.received)
        assertEquals(listOf("M Allround", "J Quick", "S Anchor", "R Opener", "K Gloves"), shown())
        assertEquals("M Allround", list.getChildAt(0).findViewById<TextView>(R.id.nameText).text.toString())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.filter_group).visibility)

        // Choosing the second header filter narrows the five players to two, in the same relative
        // order as the full list.
        root.findViewById<View>(R.id.header_filter_2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("S Anchor", "R Opener"), shown())
        assertEquals("S Anchor", list.getChildAt(0).findViewById<TextView>(R.id.nameText).text.toString())
    }

    @Test
    fun statsPageForAMatchTheServerDoesNotKnowHidesTheLoader() {
        val root = showStatsPage(1)
        val loader = root.findViewById<View>(R.id.progressBar)
        val deadline = System.currentTimeMillis() + 10_000
        // Waits both for the request to arrive and for the progress bar to become GONE, since for
        // an unknown match the hidden loader is the only visible outcome.
        while ((server.received.isEmpty() || loader.visibility != View.GONE) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(listOf("graphql StatsPlayerListing {\"matchId\":1,\"isLoggedIn\":false}"), server.received)
        assertEquals(View.GONE, loader.visibility)
    }
}
