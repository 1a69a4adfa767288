/*
 * Turns a VAST XML string into a VastDocument in one synchronous pass. parse() builds a DOM,
 * checks the root, then walks each Ad into a VastAd with its Wrapper or InLine, creatives, linear
 * and companion parts, and extensions. Lookups go through children, child and descendant, which
 * match tag names regardless of case, and through text, which trims and turns empty text into
 * null. Any exception on the way is caught in parse() and reported once through onFailure;
 * otherwise onComplete receives the document.
 */
package com.dorvero.ng.vasthelper.parser

import com.dorvero.ng.vasthelper.interfaces.IVmaxVastParserListener
import com.dorvero.ng.vasthelper.model.Companion
import com.dorvero.ng.vasthelper.model.Linear
import com.dorvero.ng.vasthelper.model.MediaFiles
import com.dorvero.ng.vasthelper.model.OmTrackerParams
import com.dorvero.ng.vasthelper.model.TrackingEvent
import com.dorvero.ng.vasthelper.model.VastAd
import com.dorvero.ng.vasthelper.model.VastDocument
import com.dorvero.ng.vasthelper.model.VideoClicks
import org.w3c.dom.Element
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource

/**
 * Parses one VAST document (2.0 to 4.x) into the VAST model and hands it to the listener, or the
 * reason it could not be read. Runs on the caller's thread.
 */
class VastParserTask(private val vast: String, private val listener: IVmaxVastParserListener) {

    fun parse() {
        val document = try {
            // External entities and DTDs are resolved to an in-memory source, so parsing does not
            // fetch them.
            val root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .apply { setEntityResolver { _, _ -> InputSource(StringReader("")) } }
                .parse(InputSource(StringReader(vast.trim()))).documentElement
            // Unlike the element lookups below, this check is case-sensitive: a root named "vast"
            // is rejected.
            if (root.tagName != "VAST") throw IllegalArgumentException("Root element is ${root.tagName}, not VAST")
            VastDocument().apply {
                // The VAST-level Error URL is read once and copied into every ad's errorUrl.
                val vastError = text(child(root, "Error"))
                for (ad in children(root, "Ad")) vastAds.add(parseAd(ad, vastError))
            }
        } catch (e: Exception) {
            listener.onFailure("VAST parsing failed: ${e.message}")
            return
        }
        // The listener is called outside the try, so an exception thrown by onComplete is not
        // turned into an onFailure call.
        listener.onComplete(document)
    }

    private fun parseAd(ad: Element, vastError: String?) = VastAd().apply {
        id = ad.getAttribute("id").ifEmpty { null }
        errorUrl = vastError
        // Wrapper and InLine are read independently: an Ad with both sets both fields, and one
        // with neither leaves both null.
        child(ad, "Wrapper")?.let { w ->
            wrapper = VastAd.Wrapper().apply {
                adTagUri = text(child(w, "VASTAdTagURI"))
                errorUrl = text(child(w, "Error"))
                // Impressions whose text is blank are dropped instead of being stored as null.
                children(w, "Impression").mapNotNullTo(impressionUrl) { text(it) }
                creatives(w).toCollection(creatieves)
                extensions(w).toCollection(extensions)
            }
        }
        child(ad, "InLine")?.let { i ->
            inline = VastAd.InLine().apply {
                adTitle = text(child(i, "AdTitle"))
                adSystem = text(child(i, "AdSystem"))
                description = text(child(i, "Description"))
                errorUrl = text(child(i, "Error"))
                children(i, "Impression").mapNotNullTo(impressionUrl) { text(it) }
                creatives(i).toCollection(creatives)
                extensions(i).toCollection(extensions)
            }
        }
    }

    private fun creatives(parent: Element) = children(child(parent, "Creatives"), "Creative").map { c ->
        VastAd.Creative().apply {
            linear = child(c, "Linear")?.let { parseLinear(it) }
            children(child(c, "CompanionAds"), "Companion").mapTo(companionAds) { parseCompanion(it) }
        }
    }

    private fun parseLinear(l: Element) = Linear().apply {
        duration = text(child(l, "Duration"))
        // Kept as the raw attribute, e.g. "00:00:05" or "25%"; nothing here converts it.
        skipOffset = l.getAttribute("skipoffset").ifEmpty { null }
        // Null when there is no TrackingEvents element, unlike the companion path, which falls
        // back to an empty list.
        trackingEvents = trackingEvents(l)
        child(l, "VideoClicks")?.let { v ->
            videoClick = VideoClicks().apply {
                clickUrl = text(child(v, "ClickThrough"))
                children(v, "ClickTracking").mapNotNullTo(clickTrackingUrls) { t -> text(t)?.let { TrackingEvent(null, it) } }
            }
        }
        children(child(l, "MediaFiles"), "MediaFile").mapTo(mediaFiles) { m ->
            MediaFiles().apply {
                url = text(m)
                delivery = m.getAttribute("delivery")
                type = m.getAttribute("type")
                // Missing or non-integer values become 0; for example, width="1280.5" fails
                // toIntOrNull and gives 0.
                width = m.getAttribute("width").toIntOrNull() ?: 0
                height = m.getAttribute("height").toIntOrNull() ?: 0
                bitrate = m.getAttribute("bitrate").toIntOrNull() ?: 0
            }
        }
    }

    private fun parseCompanion(c: Element) = Companion().apply {
        // A missing width or height attribute is kept as an empty string, not null.
        width = c.getAttribute("width")
        height = c.getAttribute("height")
        adSlotID = c.getAttribute("adSlotID").ifEmpty { null }
        staticResourceURL = text(child(c, "StaticResource"))
        hTMLResource = text(child(c, "HTMLResource"))
        adParameters = text(child(c, "AdParameters"))
        companionClickThrough = text(child(c, "CompanionClickThrough"))
        children(c, "CompanionClickTracking").mapNotNullTo(companionClickTracking) { t -> text(t)?.let { TrackingEvent(null, it) } }
        trackingEvents.addAll(trackingEvents(c) ?: emptyList())
    }

    private fun trackingEvents(parent: Element): MutableList<TrackingEvent>? = child(parent, "TrackingEvents")?.let { list ->
        children(list, "Tracking").mapNotNull { t -> text(t)?.let { TrackingEvent(t.getAttribute("event"), it) } }.toMutableList()
    }

    /** Extensions, with VAST 4's AdVerifications counted as one more extension carrying OM parameters. */
    private fun extensions(parent: Element): List<VastAd.Extension> {
        val list = children(child(parent, "Extensions"), "Extension").map { e ->
            VastAd.Extension().apply {
                // Searches at any depth below the Extension, so a nested deeplinkurl is found;
                // only the first match counts.
                deeplinkurl = text(descendant(e, "deeplinkurl"))
                omTrackerParams = descendant(e, "Verification")?.let { verification(it) }
            }
        }.toMutableList()
        // VAST 4 Verification elements are appended after all Extension entries, each as an
        // Extension with no deep link.
        children(child(parent, "AdVerifications"), "Verification").mapTo(list) { v ->
            VastAd.Extension().apply { omTrackerParams = verification(v) }
        }
        return list
    }

    private fun verification(v: Element) = OmTrackerParams().apply {
        vendorKey = v.getAttribute("vendor").ifEmpty { null }
        javaScripResourceUrl = text(child(v, "JavaScriptResource"))
        verificationParams = text(child(v, "VerificationParameters"))
    }

    private fun children(parent: Element?, name: String): List<Element> {
        if (parent == null) return emptyList()
        val nodes = parent.childNodes
        // Only direct child elements count; text nodes, comments and grandchildren are skipped.
        return (0 until nodes.length).map { nodes.item(it) }.filterIsInstance<Element>()
            .filter { it.tagName.equals(name, ignoreCase = true) }
    }

    private fun child(parent: Element?, name: String): Element? = children(parent, name).firstOrNull()

    private fun descendant(parent: Element, name: String): Element? {
        // getElementsByTagName("*") yields the descendants in document order, without the element
        // itself, so every node casts to Element.
        val nodes = parent.getElementsByTagName("*")
        return (0 until nodes.length).map { nodes.item(it) as Element }.firstOrNull { it.tagName.equals(name, ignoreCase = true) }
    }

    /**
     * textContent includes CDATA content. Surrounding whitespace is trimmed, and whitespace-only
     * text becomes null.
     */
    private fun text(element: Element?): String? = element?.textContent?.trim()?.ifEmpty { null }
}
