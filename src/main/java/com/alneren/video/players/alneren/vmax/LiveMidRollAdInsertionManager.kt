/*
 * Inserts mid-roll ads into a live stream by handing VmaxManager a request built from ad spaces;
 * the library then runs the break and reports back through two listeners. startMidRollProcess
 * builds and submits the request. The process listener stores the handler that onPause, onResume
 * and clear act on. The insertion listener turns break start and end into adEventListener
 * notifications and keeps adBreakRunning in step. The cue-out timing saved at break start feeds
 * the analytics map sent with the start notification.
 */
package com.alneren.video.players.alneren.vmax

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.exoplayer.ExoPlayer
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.base.VMAXVastTag
import com.alneren.video.base.VastTagType
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.enums.AdsRecurrence
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAdsInsertionListener
import com.dorvero.ng.interfaces.VmaxAdsInsertionProcessListener
import com.dorvero.ng.internal.VmaxAdsInsertionHandler
import com.dorvero.ng.request.VmaxAdsInsertionRequest
import com.dorvero.ng.request.vmaxRequestBuilder.VmaxAdsInsertionRequestBuilder
import com.dorvero.ng.utilities.VmaxLogger
import java.lang.ref.WeakReference

/**
 * startMidRollProcess reads adFrameLayout through its weak reference, so it must be set and the
 * frame still alive when processing starts.
 */
class LiveMidRollAdInsertionManager(
    context: WeakReference<Context?>,
    override var adFrameLayout: WeakReference<FrameLayout?>? = null,
    private var exoPlayerLayout: ViewGroup,
    private val videoPlayer: ExoPlayer
) :
    BaseAdEventHandler(context = context, AdPosition.MIDROLL, false) {

    /**
     * Holds the tags from the latest startMidRollProcess call; their count is reported as adCount,
     * which is null before any call.
     */
    private var vastTagIds: List<VMAXVastTag>? = null
    private var cueOutElapsedMillis: Long = 0L
    /**
     * This default and the zero elapsed value apply only until the first onStart overwrites them.
     */
    private var cueOutDuration: Long = 30L


    override val logsTag: String
        get() = "LiveMidRollAdInsertionManager"

    override fun getAdBreakStartAnalyticsParams(): MutableMap<String, Any?> {
        val params: MutableMap<String, Any?> = HashMap()
        params["adBreakPosition"] = "midroll"
        params["adBreakDuration"] = cueOutDuration
        // Remaining time is duration minus elapsed, both as last received from onStart; for
        // example, onStart(5000, 30000) gives 25000.
        params["adBreakRemainingTime"] = cueOutDuration - cueOutElapsedMillis
        params["adCount"] = vastTagIds?.size
        return params
    }

    private var adsInsertionHandler: VmaxAdsInsertionHandler? = null

    private var vmaxAdsInsertionProcessListener: VmaxAdsInsertionProcessListener? =
        object : VmaxAdsInsertionProcessListener {
            override fun onSuccess(handler: VmaxAdsInsertionHandler) {
                printLogs(Log.INFO, "AdInsertion onSuccess")
                // onPause, onResume and clear act on the stored handler, and until this callback
                // fires their safe calls do nothing.
                adsInsertionHandler = handler
            }

            // No handler is stored on error, so later lifecycle calls stay no-ops.
            override fun onError(vmaxError: VmaxError) {
                printLogs(Log.INFO, "AdInsertion onError")
                VmaxLogger.showErrorLog(
                    "AdsInsertion callback ::  onAdError() :: " +
                            vmaxError.errorDescription + " - " + vmaxError.errorCode
                )
            }

        }

    private var adsInsertionListener: VmaxAdsInsertionListener? =
        object : VmaxAdsInsertionListener {
            override fun onStart(elapsedMillis: Long, durationMillis: Long) {
                // The timing is stored before the analytics map is built, so the start
                // notification reports this break's values.
                cueOutElapsedMillis = elapsedMillis
                cueOutDuration = durationMillis
                adBreakRunning = true
                adEventListener?.onAdBreakStart(getAdBreakStartAnalyticsParams())
            }

            override fun onEnd() {
                printLogs(
                    Log.INFO,
                    "onAdBreakEnd",
                    "adBreakRunning $adBreakRunning  MidRollAdBreakManager"
                )
                // The current ad space is cleared on every end callback, even when no break is
                // marked running.
                updateCurrentPlayingVMaxAdSpace(null)
                // The flag check sends onAdBreakEnd once per running break, so a repeated end
                // callback triggers no second notification.
                if (adBreakRunning) {
                    adBreakRunning = false
                    adEventListener?.onAdBreakEnd("MidRollAdBreakManager", HashMap())
                }
            }
        }


    fun startMidRollProcess(vastTagIds: List<VMAXVastTag>) {
        // Without account info, no request is built, nothing is processed and the tags are not
        // stored.
        if (FCVideoPlayerManager.getInstance().vmaxAccountInfo != null) {
            this.vastTagIds = vastTagIds
            val builder: VmaxAdsInsertionRequestBuilder =
                VmaxManager.getInstance()!!.createAdsInsertionRequestBuilder()

            // Tags whose ad space cannot be created are skipped. Bumper-typed tags go to the
            // bumper slot, and every other type is added as a regular ad space.
            vastTagIds.forEach { vastTagInfo ->
                val vmaxAdSpace =
                    this.createVmaxAdSpace(
                        tagId = vastTagInfo.vastTagId
                    )
                if (vmaxAdSpace != null) {
                    if (VastTagType.BUMPER.name == vastTagInfo.vastTagType) {
                        builder.addBumperAdSpace(vmaxAdSpace)
                    } else {
                        builder.addAdSpace(vmaxAdSpace)
                    }
                }

            }

            // Each ad space is set to recur once, and 10 is passed as the minimum break duration.
            val request: VmaxAdsInsertionRequest? = builder.setAdSpaceRecurrence(AdsRecurrence.ONCE)
                .setMinBreakDuration(10)
                .build()

            val customLayoutId: Int = FCVideoPlayerManager.getInstance().vmaxAccountInfo.customLayoutId
            // The player view, player, ad frame and custom layout id are passed to VmaxManager
            // along with both listeners, which deliver the handler and the break start and end
            // callbacks.
            VmaxManager.getInstance()!!.process(
                request!!,
                exoPlayerLayout,
                videoPlayer,
                adFrameLayout?.get()!!,
                customLayoutId,
                vmaxAdsInsertionProcessListener,
                adsInsertionListener
            )


        }
    }

    override fun onPause() {
        printLogs(Log.INFO, "onPause", "adsInsertionHandler ${adsInsertionHandler != null}")
        adsInsertionHandler?.pause()
    }

    override fun onResume() {
        printLogs(Log.INFO, "onResume", "adsInsertionHandler ${adsInsertionHandler != null}")
        adsInsertionHandler?.resume()
    }

    /**
     * Base cleanup runs first; then the handler is paused before it is destroyed.
     */
    override fun clear() {
        super.clear()
        adsInsertionHandler?.pause()
        adsInsertionHandler?.destroy()
        printLogs(Log.INFO, "clear", "adsInsertionHandler ${adsInsertionHandler != null}")
    }
}
