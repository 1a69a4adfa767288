/*
 * Tracks audio and video bitrates from Media3 load events and reports them, along with HTTP load
 * errors, to a player view as named events. Downstream format changes and completed loads feed
 * updateBitrates. Once both parts are known, updateBitrates sums them and calls reportBandwidth,
 * which sends "bandwidthReport"; every bandwidth sample re-sends that report. onLoadError looks up
 * response metadata for the URL, drops repeats of the same status code, and sends "httpLoadError".
 * Any completed load clears the recorded errors. The view is held weakly, so events are dropped
 * once it is gone.
 */
package com.alneren.video.players.alneren

import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.upstream.BandwidthMeter
import com.alneren.video.logs.ILogger
import com.alneren.video.network.ResponseHeadersUtil
import com.alneren.video.players.FCBaseExoPlayerView
import com.alneren.video.utils.FCUtil
import java.io.IOException
import java.lang.ref.WeakReference

class FCExoAnalyticsListener(
    private val exoPlayerViewRef: WeakReference<FCBaseExoPlayerView>,
    private val logger: ILogger
) : AnalyticsListener, BandwidthMeter.EventListener {

    /**
     * Bits per second, and -1 until both audio and video bitrates are known. Integer division by
     * 1000 gives kbps: 2,500,000 + 128,000 gives 2628, and an unset -1 gives 0.
     */
    private var totalBitrate: Int = -1

    /**
     * -1 means not seen yet. A muxed stream sets audio to 0 so the total can form from the video
     * value alone.
     */
    private var videoBitrate = -1

    private var audioBitrate = -1

    /**
     * Keyed by URL string. Each value holds responseHeaders and httpStatusCode, the latter stored
     * as a string.
     */
    private val loadErrors = hashMapOf<String, Map<String, Any?>>()

    /**
     * After clearing, bitrate and error state still update, but no events reach the view.
     */
    fun clearPlayerReference() {
        exoPlayerViewRef.clear()
    }

    fun getActualBitrate(): Int {
        return totalBitrate / 1000
    }

    /**
     * Returns the internal map itself, so callers see later additions and clears.
     */
    fun getLoadErrors(): HashMap<String, Map<String, Any?>> {
        return loadErrors
    }


    fun log(level: Int, method: String, logString: String?) {
        logger.log(level, "FCExoAnalyticsListener", "$method $logString")
    }

    /**
     * Ignored when there is no format or its bitrate is NO_VALUE. Other track types, such as text,
     * change no part but can still recompute and report the total.
     */
    private fun updateBitrates(data: MediaLoadData) {
        val trackInfo = data.trackFormat
        trackInfo?.let {
            if (it.bitrate != Format.NO_VALUE) {
                if (data.trackType == C.TRACK_TYPE_DEFAULT) {
                    // Muxed stream: its bitrate covers audio and video together
                    videoBitrate = it.bitrate
                    audioBitrate = 0
                } else if (data.trackType == C.TRACK_TYPE_AUDIO) {
                    audioBitrate = it.bitrate
                } else if (data.trackType == C.TRACK_TYPE_VIDEO) {
                    videoBitrate = it.bitrate
                }
                // For example, video at 1,000,000 arriving while audio is still -1 sends nothing.
                // A later audio bitrate of 96,000 yields a total of 1,096,000 and a report.
                if (audioBitrate >= 0 && videoBitrate >= 0) {
                    totalBitrate = audioBitrate + videoBitrate
                    reportBandwidth()
                }
            }
        }
    }

    private fun reportBandwidth() {
        val basePlayerView = exoPlayerViewRef.get()
        // If the view is gone, width and height fall back to 0 and trackId falls back to "-1".
        val videoFormat = basePlayerView?.player?.videoFormat
        val params = hashMapOf<String, Any?>(
            "width" to (videoFormat?.width ?: 0),
            "height" to (videoFormat?.height ?: 0),
            "trackId" to (
                    if (videoFormat != null && !FCUtil.isNullOrEmpty(videoFormat.id)) videoFormat.id!! else "-1"
                    ),
            "actualBitrate" to (totalBitrate / 1000)
        )

        exoPlayerViewRef.get()?.sendEvent(
            "bandwidthReport",
            params
        )
    }

    override fun onBandwidthSample(elapsedMs: Int, bytesTransferred: Long, bitrateEstimate: Long) {
        // Ignores the sample's own estimate and re-sends the last computed total, which is 0 kbps
        // before any total exists.
        reportBandwidth()
    }

    override fun onDownstreamFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        mediaLoadData: MediaLoadData
    ) {
        updateBitrates(mediaLoadData)
    }

    override fun onLoadCanceled(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        super.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData)
        log(Log.VERBOSE, "onLoadCanceled", " ${loadEventInfo.uri}")
    }

    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData)
        // A successful load clears every recorded error, so a status code seen before recovery is
        // reported again.
        loadErrors.clear()
        val url = "${loadEventInfo.uri}"
        log(Log.VERBOSE, "FCExoAnalyticsListener","onLoadCompleted $url Response Headers ${loadEventInfo.responseHeaders}")

        mediaLoadData.trackFormat?.let {
            // Only fills the total while none exists, using the completed load's format.
            if (-1 == totalBitrate && it.bitrate >= 0) {
                updateBitrates(mediaLoadData)
            }
        }
    }

    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        super.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled)
        try {
            val url = "${loadEventInfo.uri}"

            val responseMetaData = ResponseHeadersUtil.getResponseMetaData(url)

            // The status is stored as a string so the duplicate check below compares it against
            // the new code's toString().
            val loadErrorReport = hashMapOf<String, Any?>(
                "responseHeaders" to responseMetaData.responseHeaders,
                "httpStatusCode" to responseMetaData.httpStatusCode.toString()
            )

            // If the loadErrors Contains the httpStatusCode rising multiple times then return
            if(loadErrors.containsKey(url) && loadErrors[url]!!.containsKey("httpStatusCode") && responseMetaData.httpStatusCode.toString() == loadErrors[url]!!["httpStatusCode"]){
                return
            }

            // Recorded before sending, so a repeat is suppressed even if the view is gone and
            // nothing was sent.
            loadErrors[url] = loadErrorReport

            // Send Analytical data
            val reportingStructure = hashMapOf<String, Any?>(
                "url" to url,
                "errorMessage" to error.message,
                "responseHeaders" to responseMetaData.responseHeaders,
                "httpStatusCode" to responseMetaData.httpStatusCode,
                "cdnErrorType" to responseMetaData.cdnErrorType,
                "stackTrace" to error.stackTraceToString()
            )

            exoPlayerViewRef.get()?.sendEvent(
                "httpLoadError",
                reportingStructure
            )


            log(Log.VERBOSE,"onLoadError", " $url ${error.message} responseHeaders ${responseMetaData.responseHeaders} httpStatusCode ${responseMetaData.httpStatusCode}")

        } catch (ex: Exception) {
            // Failures from the metadata lookup or from reporting are logged and swallowed, so the
            // error callback never throws.
            log(Log.VERBOSE, "onLoadError", ex.stackTraceToString())
        }
    }

    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData)

        log(Log.VERBOSE, "onLoadStarted", " ${loadEventInfo.uri} ")
    }

    companion object
}
