/*
 * Feeds VAST XML strings to VmaxVastParserController and records each listener callback as text,
 * either complete or failure followed by the error code. parse idles the main looper after
 * parseXML, so callbacks posted there are delivered before the list is read. It also returns the
 * controller so the parsed ad models can be inspected. Tests cover an inline ad's fields, media
 * selection, a document with no ad, and a percentage skip offset with a leading space.
 */
package com.dorvero.ng

import android.os.Looper
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.vasthelper.VmaxVastParserController
import com.dorvero.ng.vasthelper.interfaces.IVmaxVastHelperListener
import com.dorvero.ng.vasthelper.util.VmaxVastMediaSelector
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VmaxVastParserTest {
    private fun parse(vast: String): Pair<VmaxVastParserController, MutableList<String>> {
        val outcome = mutableListOf<String>()
        val controller = VmaxVastParserController()
        controller.setIVmaxAdParserListener(object : IVmaxVastHelperListener {
            override fun onComplete() { outcome.add("complete") }
            // A null error is recorded as failure null, because the ?. operator yields null inside
            // the template.
            override fun onFailure(error: VmaxError?) { outcome.add("failure ${error?.errorCode}") }
        })
        controller.parseXML(vast)
        shadowOf(Looper.getMainLooper()).idle()
        return Pair(controller, outcome)
    }

    @Test
    fun inlineAdGivesItsMetaAndAnEmptyDocumentFailsWith301() {
        val (controller, outcome) = parse("""<VAST version="4.0"><Ad id="a1"><InLine><AdSystem>s</AdSystem><AdTitle>t</AdTitle>
            <Impression>http://i/1</Impression><Impression>http://i/2</Impression>
            <Creatives><Creative><Linear skipoffset="25%"><Duration>00:00:40</Duration>
            <TrackingEvents><Tracking event="start">http://t/start</Tracking></TrackingEvents>
            <VideoClicks><ClickThrough>
              http://c/x
            </ClickThrough></VideoClicks>
            <MediaFiles><MediaFile delivery="progressive" type="video/mp4" bitrate="300">http://m/low.mp4</MediaFile>
            <MediaFile delivery="progressive" type="video/mp4" bitrate="900">http://m/high.mp4</MediaFile>
            <MediaFile delivery="streaming" type="application/x-mpegURL">http://m/a.m3u8</MediaFile></MediaFiles>
            </Linear></Creative></Creatives>
            <AdVerifications><Verification vendor="v1"><JavaScriptResource>http://v/om.js</JavaScriptResource>
            <VerificationParameters>p=1</VerificationParameters></Verification></AdVerifications></InLine></Ad></VAST>""")
        assertEquals(listOf("complete"), outcome)
        val meta = controller.getAdModelList()[0]
        // The Duration 00:00:40 is read as 40 seconds.
        assertEquals(40L, meta.adDuration)
        // skipoffset 25% is a share of the duration: 25% of 40 s is 10 s.
        assertEquals(10L, meta.skipOffset)
        assertEquals(listOf("http://i/1", "http://i/2"), meta.mImpressionUrls)
        // The whitespace and line breaks around the ClickThrough URL are expected to be trimmed.
        assertEquals("http://c/x", meta.mClickThroughUrl)
        assertEquals("start", meta.mTrackingEvents[0].event)
        assertEquals("http://v/om.js", meta.omTrackerParams[0].javaScripResourceUrl)
        val selector = VmaxVastMediaSelector()
        // Out of two progressive MP4 files at bitrates 300 and 900 and one streaming m3u8, the 900
        // one is expected, and the selector then reports PROGRESSIVE.
        assertEquals("http://m/high.mp4", selector.getAdUrl(meta.mediaFiles))
        assertEquals(VmaxVastMediaSelector.MediaType.PROGRESSIVE, selector.mediaType)

        // A VAST element with no Ad must fail with error code 301 and produce no complete
        // callback.
        assertEquals(listOf("failure 301"), parse("<VAST version=\"3.0\"/>").second)
    }

    @Test
    fun percentSkipOffsetWithALeadingSpaceIsAShareOfTheDuration() {
        val (controller, outcome) = parse("""<VAST version="4.0"><Ad id="a2"><InLine><AdSystem>s</AdSystem><AdTitle>t</AdTitle>
            <Impression>http://i/1</Impression>
            <Creatives><Creative><Linear skipoffset=" 25%"><Duration>00:00:40</Duration>
            <MediaFiles><MediaFile delivery="progressive" type="video/mp4" bitrate="300">http://m/low.mp4</MediaFile></MediaFiles>
            </Linear></Creative></Creatives></InLine></Ad></VAST>""")
        assertEquals(listOf("complete"), outcome)
        // The leading space in " 25%" must be ignored, giving the same 10 seconds as the first
        // test.
        assertEquals(10L, controller.getAdModelList()[0].skipOffset)
    }
}
