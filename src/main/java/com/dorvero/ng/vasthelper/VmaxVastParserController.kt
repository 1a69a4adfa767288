/*
 * Resolves a VAST ad response into a VastAdMeta, following wrapper redirects until an inline ad
 * arrives. parseXML hands the XML to VastParserTask with this controller as listener. onComplete
 * then does one of three things: it reports an empty document, or it stores a wrapper's data into
 * a shared root meta and fetches the wrapper's ad tag URI over HTTP (which calls parseXML again),
 * or it stores the inline ad's data and finishes. The store helpers each read one piece of a
 * VastAd, and storeVastParams runs them in a fixed order into one meta. Failures are posted to the
 * main looper, fire the error URLs gathered on the root meta, and report to the helper listener,
 * which must be set before parsing starts.
 */
package com.dorvero.ng.vasthelper

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.dorvero.ng.enums.VmaxHttpMethod
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxHttpClientStatusListener
import com.dorvero.ng.network.VmaxHttpClientController
import com.dorvero.ng.network.VmaxHttpClientModel
import com.dorvero.ng.utilities.NetworkUtil
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.vasthelper.error.VmaxVastError
import com.dorvero.ng.vasthelper.error.VmaxVastException
import com.dorvero.ng.vasthelper.interfaces.IVmaxVastHelperListener
import com.dorvero.ng.vasthelper.interfaces.IVmaxVastParserListener
import com.dorvero.ng.vasthelper.model.Companion
import com.dorvero.ng.vasthelper.model.Linear
import com.dorvero.ng.vasthelper.model.MediaFiles
import com.dorvero.ng.vasthelper.model.OmTrackerParams
import com.dorvero.ng.vasthelper.model.TrackingEvent
import com.dorvero.ng.vasthelper.model.VastAd
import com.dorvero.ng.vasthelper.model.VastAdMeta
import com.dorvero.ng.vasthelper.model.VastDocument
import com.dorvero.ng.vasthelper.model.VideoClicks
import com.dorvero.ng.vasthelper.parser.VastParserTask

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class VmaxVastParserController : IVmaxVastParserListener {
    /**
     * Receives the final onComplete or onFailure. The failure paths and the inline path
     * dereference it with !!, so setIVmaxAdParserListener must be called before parseXML or those
     * paths throw.
     */
    private var iVmaxVastHelperListener: IVmaxVastHelperListener? = null
    /**
     * Created on the first wrapper and reused on every later hop, so list fields such as
     * impressions, tracking events and error URLs accumulate across the whole wrapper chain. It
     * stays null when the first response is already inline.
     */
    private var rootVastAdMeta: VastAdMeta? = null
    /**
     * Holds each finished meta; one parse chain adds exactly one entry, when it reaches an inline
     * ad.
     */
    private val adModelList = ArrayList<VastAdMeta>()
    /**
     * Counts responses in the chain. It starts at 1 and is pre-incremented per wrapper, so it
     * passes 5 on the fifth wrapper and at most four redirects are followed.
     */
    private var currentIteration = 1

    /**
     * Returns the backing list itself, so entries added by later parses show up in a reference the
     * caller already holds.
     */
    fun getAdModelList(): List<VastAdMeta> {
        return adModelList
    }

    /**
     * Only error URLs stored on the root meta are hit, so when no wrapper was seen (root meta
     * still null) no beacon is sent. Each URL has every {errorcode} placeholder replaced by the
     * code and is then requested through NetworkUtil.hitUrl. For example, a URL ending
     * "e={errorcode}" becomes "e=303" for code 303.
     */
    private fun fireErrorBeacon(errorCode: Int) {
        if (rootVastAdMeta?.mErrorUrls != null) {
            val error = rootVastAdMeta?.mErrorUrls!!
            if (error.size > 0) {
                for (url in error) {
                    var newUrl = url
                    if (newUrl.contains("{errorcode}")) {
                        newUrl = newUrl.replace("{errorcode}", errorCode.toString())
                    }
                    VmaxLogger.showDebugLog("Url $newUrl")
                    NetworkUtil.hitUrl(newUrl)
                }
            }
        }
    }

    /**
     * Fetches the next VAST document named by a wrapper with a GET request. On success the body
     * goes back into parseXML, which reenters onComplete through the parser, so the hops are
     * driven by callbacks rather than a loop. An HTTP failure reports 303, and a null or empty URL
     * reports 300.
     */
    private fun handleVastRedirect(vastRedirectUrl: String?) {
        VmaxLogger.showDebugLog("Vast Redirect URL :: $vastRedirectUrl")
        if (vastRedirectUrl != null && vastRedirectUrl.isNotEmpty()) {
            val requestResultBean = VmaxHttpClientModel(vastRedirectUrl, null, VmaxHttpMethod.GET)
            val vmaxHttpClientController = VmaxHttpClientController(requestResultBean,
            object : VmaxHttpClientStatusListener {
                override fun onSuccess(vastResponse: String?, traceId: HashMap<String?, String?>?) {
                    parseXML(vastResponse) //parse VAST XML here
                }

                override fun onFailure(vmaxError: VmaxError?) {
                    // Posted to the main looper so the listener and beacons run on the main
                    // thread, as in every failure path here.
                    Handler(Looper.getMainLooper()).post {
                        val iVmaxAdParserListener = iVmaxVastHelperListener
                        val vmaxVastError = VmaxVastError(303, "No VAST response after one or more Wrappers")

                        //fire 303 error
                        fireErrorBeacon(303)

                        iVmaxAdParserListener!!.onFailure(vmaxVastError)
                    }
                }
            })
            // Starts the request; its result arrives later in one of the listener methods above.
            vmaxHttpClientController.request()
        } else {
            Handler(Looper.getMainLooper()).post {
                val iVmaxAdParserListener = iVmaxVastHelperListener
                val vmaxVastError = VmaxVastError(300, "Issue with Vast redirect URL")

                //fire 300 error
                fireErrorBeacon(300)
                iVmaxAdParserListener!!.onFailure(vmaxVastError)
            }
        }
    }

    @Throws(VmaxVastException::class)
    private fun storeAdDescription(vast: VastAd?): String? {
        try {
            if (vast != null) {
                val inLine = vast.inline
                if (inLine != null) {
                    return inLine.description
                }
            }
        } catch (exception: Exception) {
            VmaxLogger.showErrorLog("Error while fetching Vast ad id")
        }
        return null
    }

    @Throws(VmaxVastException::class)
    private fun storeAdDuration(vast: VastAd?): Long {
        try {
            if (vast != null) {
                val inLine = vast.inline
                if (inLine != null) {
                    if (inLine.creatives != null) {
                        // Creatives without a linear element are skipped, and the loop returns on
                        // the first match, so later creatives are not read.
                        for (creative in vast.inline.creatives) {
                            if (creative?.linear != null) {
                                if (creative.linear.duration != null && creative.linear.duration.isNotEmpty()) {
                                    val adDuration = creative.linear.duration
                                    val requiredFormat: DateFormat = SimpleDateFormat("HH:mm:ss")
                                    val dateZero: Date = requiredFormat.parse("00:00:00")
                                    // A value whose start is not in HH:mm:ss form throws a
                                    // ParseException here, and the catch makes the method return
                                    // -1.
                                    val adDurMil: Date = requiredFormat.parse(adDuration)
                                    val adDurationInSeconds = (adDurMil.time - dateZero.time) / 1000
                                    return adDurationInSeconds
                                }
                            }
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            VmaxLogger.showErrorLog("Error while fetching Vast ad media duration")
        }
        return -1
    }

    @Throws(VmaxVastException::class)
    private fun storeAdId(vast: VastAd?): String? {
        try {
            if (vast != null) {
                return vast.id
            }
        } catch (exception: Exception) {
            VmaxLogger.showErrorLog("Error while fetching Vast ad id")
        }
        return null
    }

    @Throws(VmaxVastException::class)
    private fun storeAdSystem(vast: VastAd?): String? {
        try {
            if (vast != null) {
                val inLine = vast.inline
                if (inLine != null) {
                    return inLine.adSystem
                }
            }
        } catch (exception: Exception) {
            VmaxLogger.showErrorLog("Error while fetching Vast ad id")
        }
        return null
    }

    @Throws(VmaxVastException::class)
    private fun storeAdTitle(vast: VastAd?): String? {
        try {
            if (vast != null) {
                val inLine = vast.inline
                if (inLine != null) {
                    return inLine.adTitle
                }
            }
        } catch (exception: Exception) {
            VmaxLogger.showErrorLog("Error while fetching Vast ad id")
        }
        return null
    }

    @Throws(VmaxVastException::class)
    private fun storeClickThroughUrl(vast: VastAd): String? {
        /*
         * Steps to fetch clickthrough URL:
         * Check if creative list is present in wrapper element or inline element
         * List is not null, up for grabs!
         * Check if linear/videoClick/clickUrl exists in the list
         * If exists, return click url from videoclick element URL. */

        //click through url could be present in wrapper or line.
        //In order to avoid null pointers, before trying to find click through url, we can fetch the specific linear element.
        //Once we have the linear element, fetching click through url becomes easy.
        var url: String? = null
        var linear: Linear?
        try {
            run {
                // The labelled run works as a small search: return@tempLinear yields the matching
                // linear early, and falling through to the final null means none matched.
                linear = run tempLinear@{
                    if (vast.wrapper != null) {
                        val wrapperElement = vast.wrapper
                        if (wrapperElement.creatieves != null) {
                            val creatives = wrapperElement.creatieves
                            for (tempCreative in creatives!!) {
                                if (tempCreative?.linear != null && tempCreative.linear.videoClick != null && tempCreative.linear.videoClick.clickUrl != null && tempCreative.linear.videoClick.clickUrl.isNotEmpty()) {
                                    return@tempLinear tempCreative.linear //found linear node containing click url
                                }
                            }
                        }
                    } else {
                        val inlineElement = vast.inline
                        if (inlineElement != null && inlineElement.creatives != null) {
                            val creatives = inlineElement.creatives
                            for (tempCreative in creatives!!) {
                                if (tempCreative?.linear != null && tempCreative.linear.videoClick != null && tempCreative.linear.videoClick.clickUrl != null && tempCreative.linear.videoClick.clickUrl.isNotEmpty()) {
                                    return@tempLinear tempCreative.linear //found linear node containing click url
                                }
                            }
                        }
                    }
                    null
                }

                if (linear != null) {
                    url = linear!!.videoClick.clickUrl
                }
                if (!TextUtils.isEmpty(url)) {
                    url = url!!.replace("\n", "")
                }
            }
        } catch (e: Exception) {
            VmaxLogger.showErrorLog("Error while fetching Vast ad clickthrough url")
        }
        return url
    }

    @Throws(VmaxVastException::class)
    private fun storeClickTrackingUrls(vast: VastAd): MutableList<String> {
        val urlList = ArrayList<String>()
        var linear: Linear?
        var tempClickUrl: String
        try {
            run {
                linear = run tempLinear@{
                    if (vast.wrapper != null) {
                        val wrapperElement = vast.wrapper
                        if (wrapperElement.creatieves != null) {
                            val creatives = wrapperElement.creatieves
                            for (tempCreative in creatives!!) {
                                if (tempCreative?.linear != null && tempCreative.linear.videoClick != null) {
                                    return@tempLinear tempCreative.linear //found linear node containing click tracking url
                                }
                            }
                        }
                    } else {
                        val inlineElement = vast.inline
                        if (inlineElement?.creatives != null) {
                            val creatives = inlineElement.creatives
                            for (tempCreative in creatives!!) {
                                if (tempCreative?.linear != null && tempCreative.linear.videoClick != null) {
                                    return@tempLinear tempCreative.linear //found linear node containing click tracking url
                                }
                            }
                        }
                    }
                    null
                }

                // With no matching linear this is null, and the list is returned empty.
                val videoClicks: VideoClicks? = if (linear != null) {
                    linear!!.videoClick
                } else {
                    null
                }
                if (videoClicks != null) {
                    for (clickTracking in videoClicks.clickTrackingUrls!!) {
                        tempClickUrl = clickTracking.trackingUrl!!
                        urlList.add(tempClickUrl)
                    }
                }
            }
        } catch (e: Exception) {
            VmaxLogger.showErrorLog("Error while fetching Vast ad click tracking url")
        }
        return urlList
    }

    @Throws(VmaxVastException::class)
    private fun storeCompanionAds(vast: VastAd): MutableList<Companion>? {
        try {
            run {
                if (vast.wrapper != null) {
                    if (vast.wrapper.creatieves != null && !vast.wrapper.creatieves.isEmpty()) {
                        for (creative in vast.wrapper.creatieves) {
                            if (creative.companionAds != null && !creative.companionAds.isEmpty()) {
                                return creative.companionAds
                            }
                        }
                        // This return ends the search, so inline companions are never read once
                        // wrapper creatives exist.
                        return null
                    }
                }

                // Reached for inline ads, or for a wrapper whose creative list is null or empty.
                if (vast.inline != null) {
                    if (vast.inline.creatives != null && !vast.inline.creatives.isEmpty()) {
                        for (creative in vast.inline.creatives) {
                            if (creative.companionAds != null && !creative.companionAds.isEmpty()) {
                                return creative.companionAds
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            VmaxLogger.showErrorLog("Error while fetching Vast companion ads")
        }
        return null
    }

    @Throws(VmaxVastException::class)
    private fun storeErrorUrls(vastAd: VastAd): String? {
        var currentItemErrorUrl: String? = null
        try {
            run {
                if (vastAd.wrapper != null) {
                    currentItemErrorUrl = vastAd.wrapper.errorUrl
                } else {
                    if (vastAd.inline != null) {
                        currentItemErrorUrl = vastAd.inline.errorUrl
                    }
                }
                if (TextUtils.isEmpty(currentItemErrorUrl) && !TextUtils.isEmpty(vastAd.errorUrl)) {
                    currentItemErrorUrl = vastAd.errorUrl
                }
            }
        } catch (e: Exception) {
            VmaxLogger.showErrorLog("Error while fetching Vast ad error url")
        }
        return currentItemErrorUrl
    }

    @Throws(VmaxVastException::class)
    private fun storeImpressionUrls(vast: VastAd): MutableList<String>? {
        try {
            run {
                if (vast.wrapper != null) {
                    if (vast.wrapper.impressionUrl != null && !vast.wrapper.impressionUrl.isEmpty()) {
                        return vast.wrapper.impressionUrl
                    }
                }
                if (vast.inline == null || vast.inline.impressionUrl == null || vast.inline.impressionUrl.isEmpty()) {
                    return null
                }
                return vast.inline.impressionUrl
            }
        } catch (e: Exception) {
            VmaxLogger.showErrorLog("Error while fetching Vast ad impressions")
        }
        return null
    }

    @Throws(VmaxVastException::class)
    private fun storeMediaFiles(vast: VastAd?): MutableList<MediaFiles>? {

        //Media files are read from the inline creatives only; the last creative carrying them wins.
        var mediaFiles: MutableList<MediaFiles>? = null
        try {
            run {
                if (vast != null) {
                    if (vast.inline != null) {
                        if (vast.inline.creatives != null) {
                            for (creative in vast.inline.creatives) {
                                if (creative?.linear != null) {
                                    // Only non-empty lists replace the current value, so an empty
                                    // creative never clears files found earlier.
                                    if (creative.linear.mediaFiles != null && !creative.linear.mediaFiles.isEmpty()) {
                                        mediaFiles = creative.linear.mediaFiles
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            VmaxLogger.showErrorLog("Error while fetching Vast ad media files")
        }
        return mediaFiles
    }

    @Throws(VmaxVastException::class)
    private fun storeOmTrackerParams(vast: VastAd): List<OmTrackerParams>? {
        try {
            run {
                if (vast.wrapper != null) {
                    if (vast.wrapper.extensions != null && !vast.wrapper.extensions.isEmpty()) {
                        return vast.wrapper.extensions.mapNotNull { it?.omTrackerParams }
                    }
                }
                if (vast.inline != null) {
                    if (vast.inline.extensions != null && !vast.inline.extensions.isEmpty()) {
                        return vast.inline.extensions.mapNotNull { it?.omTrackerParams }
                    }
                }
            }
        } catch (exception: Exception) {
            VmaxLogger.showErrorLog("Error while fetching Vast ad deeplink url")
        }
        return null
    }

    @Throws(VmaxVastException::class)
    private fun storeSkipOffset(vast: VastAd, adDuration: Long): Long {
        var skipOffsetInSeconds: Long = -1
        lateinit var skipOffset: String
        try {
            run {
                if (vast.inline != null) {
                    if (vast.inline.creatives != null) {
                        for (creative in vast.inline.creatives) {
                            if (creative?.linear != null) {
                                if (creative.linear.skipOffset != null && creative.linear.skipOffset.isNotEmpty()) {
                                    skipOffset = creative.linear.skipOffset
                                    if (!TextUtils.isEmpty(skipOffset)) {
                                        if (skipOffset.contains("%")) {
                                            val trimmedOffset = run {
                                                // Trims characters whose code is at or below space
                                                // from both ends: while st is 0, i advances past
                                                // leading ones, then len moves back past trailing
                                                // ones. For example, " 25% " becomes "25%".
                                                var i = 0
                                                var len = skipOffset.length - 1
                                                var st = 0
                                                while (i <= len) {
                                                    val valBool = skipOffset[if (st == 0) i else len].code <= ' '.code
                                                    if (st == 0) {
                                                        if (!valBool)
                                                            st = 1
                                                        else
                                                            ++i
                                                    } else {
                                                        if (!valBool)
                                                            break
                                                        else
                                                            --len
                                                    }
                                                }
                                                skipOffset.subSequence(i, len + 1).toString()
                                            }
                                            // The text before the first % is the percentage. A
                                            // non-integer such as "12.5%" throws in toInt, and the
                                            // outer catch returns -1 or an offset found in an
                                            // earlier creative.
                                            val offset = trimmedOffset.substring(0, trimmedOffset.indexOf("%"))
                                            val percentageValue = offset.toInt()
                                            // Integer arithmetic truncates: 25% of a 30 second ad
                                            // is 25 * 30 / 100 = 750 / 100 = 7 seconds. With an
                                            // adDuration of -1, 25% gives -25 / 100 = 0.
                                            skipOffsetInSeconds = percentageValue * adDuration / 100
                                        } else if (skipOffset.contains(":")) {
                                            try {
                                                val formatter: DateFormat = SimpleDateFormat("HH:mm:ss")
                                                val dateZero: Date = formatter.parse("00:00:00")
                                                val skipOffsetDate: Date = formatter.parse(skipOffset)
                                                // Uses the same midnight subtraction as
                                                // storeAdDuration; for example, "00:00:05" gives 5.
                                                skipOffsetInSeconds = (skipOffsetDate.time - dateZero.time) / 1000
                                            } catch (e: Exception) {
                                                // Reached only when the HH:mm:ss parse throws. The
                                                // retry adds a colon-separated millisecond field,
                                                // and the division by 1000 drops the milliseconds.
                                                val formatterTemp: DateFormat = SimpleDateFormat("HH:mm:ss:SSS")
                                                val dateZeroTemp: Date = formatterTemp.parse("00:00:00:000")
                                                val skipOffsetDateTemp: Date = formatterTemp.parse(skipOffset)
                                                skipOffsetInSeconds = (skipOffsetDateTemp.time - dateZeroTemp.time) / 1000
                                            }
                                        }
                                    } else {
                                        VmaxLogger.showErrorLog("Skip offset is missing in vast")
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (exception: Exception) {
            // the offset computed so far is returned
        }
        return skipOffsetInSeconds
    }

    @Throws(VmaxVastException::class)
    private fun storeTrackingEvents(vast: VastAd): MutableList<TrackingEvent>? {

        //Tracking events are taken from the wrapper when present, otherwise from the inline element.
        var linear: Linear?
        var events: MutableList<TrackingEvent>? = null
        try {
            run {
                linear = run tempLinear@{
                    if (vast.wrapper != null) {
                        val wrapperElement = vast.wrapper
                        if (wrapperElement.creatieves != null) {
                            val creatives = wrapperElement.creatieves
                            for (tempCreative in creatives!!) {
                                if (tempCreative?.linear != null) {
                                    if (tempCreative.linear.trackingEvents != null) return@tempLinear tempCreative.linear
                                }
                            }
                        }
                    } else {
                        val inlineElement = vast.inline
                        if (inlineElement?.creatives != null) {
                            val creatives = inlineElement.creatives
                            for (tempCreative in creatives!!) {
                                if (tempCreative?.linear != null) {
                                    if (tempCreative.linear.trackingEvents != null) return@tempLinear tempCreative.linear
                                }
                            }
                        }
                    }
                    null
                }

                if (linear != null) {
                    events = linear!!.trackingEvents
                }
            }

        } catch (e: Exception) {
            VmaxLogger.showErrorLog("Error while fetching Vast tracking events")
        }
        return events
    }

    @Throws(VmaxVastException::class)
    private fun storeVastDeepLinkUrl(vast: VastAd): String? {
        try {
            run {
                if (vast.inline != null) {
                    if (vast.inline.extensions != null && !vast.inline.extensions.isEmpty()) {
                        for (i in vast.inline.extensions!!.indices) {
                            val extension = vast.inline.extensions!![i]
                            if (extension != null && extension.deeplinkurl != null && extension.deeplinkurl.isNotEmpty()) {
                                return extension.deeplinkurl
                            }
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            VmaxLogger.showErrorLog("Error while fetching Vast ad deeplink url")
        }
        return null
    }

    /**
     * Fills one meta from one VastAd. Scalar fields are assigned on every call, so on the final
     * inline hop they overwrite whatever a wrapper set. List fields are appended with addAll, so
     * over a chain the root meta collects tracking events, impressions, click trackers,
     * companions, OM params and error URLs from every hop. The click-through and deeplink are set
     * only when found, so a wrapper's value survives an inline ad without one.
     */
    private fun storeVastParams(vast: VastAd, meta: VastAdMeta) {
        try {
            meta.adId = storeAdId(vast)
            meta.adTitle = storeAdTitle(vast)
            meta.adSystem = storeAdSystem(vast)
            meta.adDescription = storeAdDescription(vast)
            meta.adDuration = storeAdDuration(vast)
            // Must follow the duration line, because a percentage skip offset is computed from
            // meta.adDuration.
            meta.skipOffset = storeSkipOffset(vast, meta.adDuration)
            meta.mediaFiles = storeMediaFiles(vast)
            val events = storeTrackingEvents(vast)
            if (events != null) {
                meta.mTrackingEvents?.addAll(events)
            }
            val impressions = storeImpressionUrls(vast)
            if (impressions != null) {
                meta.mImpressionUrls?.addAll(impressions)
            }
            val clickThroughUrl = storeClickThroughUrl(vast)
            if (clickThroughUrl != null) {
                meta.mClickThroughUrl = clickThroughUrl
            }
            val clickTracking = storeClickTrackingUrls(vast)
            if (clickTracking != null) {
                meta.mClickTrackingUrls?.addAll(clickTracking)
            }
            val companionAds = storeCompanionAds(vast)
            if (companionAds != null) {
                meta.companionAds?.addAll(companionAds)
            }
            val deepLinkUrl = storeVastDeepLinkUrl(vast)
            if (deepLinkUrl != null) {
                VmaxLogger.showDebugLog("DEEP LINK :: $deepLinkUrl")
                meta.vastDeepLinkUrl = deepLinkUrl
            }
            val omTrackerParams = storeOmTrackerParams(vast)
            if (omTrackerParams != null) {
                meta.omTrackerParams.addAll(omTrackerParams)
            }
            val currentPosErrorUrl = storeErrorUrls(vast)
            // Across a wrapper chain this builds the list fireErrorBeacon later walks, with at
            // most one URL per hop.
            if (currentPosErrorUrl != null) {
                meta.mErrorUrls?.add(currentPosErrorUrl)
            }
        } catch (vmaxException: VmaxVastException) {
            VmaxLogger.showErrorLog("" + vmaxException.message)
        }
    }

    /**
     * Handles one parsed document, using only its first ad. An empty ad list reports 301. A
     * wrapper is stored into the root meta and then either ends the chain with 302 or is followed.
     * An inline ad is stored into the root meta when a chain exists, or into a fresh meta
     * otherwise, added to the list, and reported directly on the calling thread, while every
     * failure is posted to the main looper.
     */
    override fun onComplete(document: VastDocument?) {
        try {
            if (document!!.vastAds!!.isEmpty()) {
                Handler(Looper.getMainLooper()).post {
                    val iVmaxAdParserListener = iVmaxVastHelperListener

                    //fire 301 error
                    val vastError = VmaxVastError(301)
                    fireErrorBeacon(301)

                    iVmaxAdParserListener?.onFailure(vastError)
                }
            } else if (document.vastAds[0]?.wrapper != null) { //should fetch inline, recursively, in case vast-wrapper is there
                if (rootVastAdMeta == null) {
                    rootVastAdMeta = VastAdMeta()
                }
                storeVastParams(document.vastAds[0], rootVastAdMeta!!)
                // Trace: the first wrapper makes it 2 and redirects; the fifth makes it 6 and
                // fails with 302 instead of fetching.
                if ((++currentIteration) > 5) {
                    Handler(Looper.getMainLooper()).post {
                        VmaxLogger.showErrorLog("Maximum permitted iterations for wrapper has reached")
                        val iVmaxAdParserListener = iVmaxVastHelperListener

                        //fire 302 error
                        val vastError = VmaxVastError(302)
                        fireErrorBeacon(302)
                        iVmaxAdParserListener?.onFailure(vastError)
                    }
                } else {
                    handleVastRedirect(document.vastAds[0].wrapper.adTagUri) //fetch next VastTag XML
                }
            } else {
                // With a wrapper chain, the inline data lands on the same meta that holds the
                // wrappers' trackers, and the scalar fields take the inline's values.
                val vastAdMeta: VastAdMeta = if (rootVastAdMeta == null) {
                    //add the current VastModel model
                    VastAdMeta()
                } else {
                    rootVastAdMeta!!
                }
                storeVastParams(document.vastAds[0], vastAdMeta)
                adModelList.add(vastAdMeta)
                val iVmaxAdParserListener = iVmaxVastHelperListener
                iVmaxAdParserListener!!.onComplete()
            }
        } catch (exception: Exception) {
            // Any exception here, including a null document or ad list or one thrown by the
            // listener's onComplete, is reported as code 100 along with the error beacons.
            exception.printStackTrace()
            Handler(Looper.getMainLooper()).post {
                val iVmaxAdParserListener = iVmaxVastHelperListener
                val vmaxVastError = VmaxVastError(100)

                //fire 100 error.
                fireErrorBeacon(100)
                iVmaxAdParserListener!!.onFailure(vmaxVastError)
            }
        }
    }

    /**
     * Parser failures report code 100 with the parser's message, posted to the main looper.
     */
    override fun onFailure(errorMsg: String?) {
        Handler(Looper.getMainLooper()).post {
            val iVmaxAdParserListener = iVmaxVastHelperListener
            val vmaxVastError = VmaxVastError(100, errorMsg)

            //fire 100 error.
            fireErrorBeacon(100)
            iVmaxAdParserListener!!.onFailure(vmaxVastError)
        }
    }

    fun parseXML(vast: String?) {
        // The parser calls back into onComplete or onFailure on this instance; a null response
        // throws here before parsing starts.
        val xmlParserObject = VastParserTask(vast!!, this)
        xmlParserObject.parse()
    }

    /**
     * Must be called before parseXML, since the completion and failure paths use this listener
     * with !!.
     */
    fun setIVmaxAdParserListener(iVmaxVastHelperListener: IVmaxVastHelperListener) {
        this.iVmaxVastHelperListener = iVmaxVastHelperListener
    }

}
