/*
 * Asks the VMAX SDK to insert mid-roll ads into a live ExoPlayer stream and reports when each
 * break starts and ends to the listener held by the base handler. startAdInsertion builds one
 * request from the given tags, putting BUMPER tags in bumper slots and all others in regular
 * slots, and hands it to VmaxManager.process together with the player, its layout and the overlay
 * container. The process listener keeps the handler returned on success, and pauseAdInsertion,
 * resumeAdInsertion and clear then act on it; before that they do nothing. The insertion listener
 * records elapsed time and break duration on start, so getAdBreakInfo can report remaining time,
 * and clears the running flag on end.
 */
package com.alneren.video.ads.vmax

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.exoplayer.ExoPlayer
import com.alneren.video.ads.FCAdsControllerFactory
import com.alneren.video.base.VMAXVastTag
import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.core.VmaxReward
import com.dorvero.ng.enums.AdsRecurrence
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAdsInsertionListener
import com.dorvero.ng.interfaces.VmaxAdsInsertionProcessListener
import com.dorvero.ng.internal.VmaxAdsInsertionHandler
import com.dorvero.ng.utilities.VmaxLogger
import java.lang.ref.WeakReference

class LiveMidRollAdInsertionManager(
    context: WeakReference<Context>,
    private var containerRef: WeakReference<FrameLayout>?,
    private var exoPlayerLayout: ViewGroup,
    private val videoPlayer: ExoPlayer
) : BaseAdEventHandler(
    context, AdPosition.MIDROLL, false
) {
    private var adsInsertionHandler: VmaxAdsInsertionHandler? = null
    /**
     * Stays at 30 until the SDK's onStart overwrites it, in whatever unit the SDK reports.
     */
    private var breakDuration: Long = 30
    private var vastTagIds: List<VMAXVastTag>? = null
    /**
     * Time already elapsed in the break when onStart arrived; getAdBreakInfo subtracts it from
     * breakDuration.
     */
    private var elapsedTime: Long = 0

    private val contextRef: WeakReference<Context> = context
    override fun getContext(): WeakReference<Context> = contextRef
    override fun getOverlayRef(): WeakReference<FrameLayout>? = containerRef

    override fun getLogTag(): String {
        return "LiveMidRollAdInsertionManager"
    }

    fun pauseAdInsertion(){
        printLogs(Log.INFO, "onPause", "adsInsertionHandler ${adsInsertionHandler!=null}" );
        adsInsertionHandler?.pause();
    }

    fun resumeAdInsertion(){
        printLogs(Log.INFO, "onResume", "adsInsertionHandler ${adsInsertionHandler!=null}" );
        adsInsertionHandler?.resume();
    }

    fun startAdInsertion(
        vastTagIds: List<VMAXVastTag>,
    ) {
        // When accountInfo is null the call does nothing: no tags are stored and no request is
        // sent.
        FCAdsControllerFactory.accountInfo?.let {
            this.vastTagIds = vastTagIds

            // The `!!` throws if the SDK has no manager instance.
            val vmaxManager = VmaxManager.getInstance()!!
            val adsInsertionRequestBuilder = vmaxManager.createAdsInsertionRequestBuilder()

            for(tag in vastTagIds){
                val adSpace = createAdSpace(tag.vastTagId)

                // A tag whose ad space cannot be created is skipped without any log.
                if(adSpace!= null) {
                    if("BUMPER" == tag.vastTagType){
                        adsInsertionRequestBuilder.addBumperAdSpace(adSpace)
                    }else{
                        adsInsertionRequestBuilder.addAdSpace(adSpace)
                    }
                }
            }

            // Every request from this manager uses the same recurrence, continuation and minimum
            // break settings.
            val vmaxAdsInsertionRequest = adsInsertionRequestBuilder
                .setAdSpaceRecurrence(AdsRecurrence.ONCE)
                .disableAdsOnBreakContinuation()
                .setMinBreakDuration(10)
                .build()

            // The custom layout comes from the same account info that was null-checked above.
            val customLayoutId = FCAdsControllerFactory.accountInfo!!.customLayoutId
            // The overlay `!!` throws NullPointerException out of startAdInsertion if the
            // container reference is null or its view has been collected.
            VmaxManager.getInstance()!!.process(vmaxAdsInsertionRequest!!,
                exoPlayerLayout, videoPlayer,
                getOverlayRef()?.get()!!, customLayoutId,
                processListener, insertionListener)

        }
    }

    /**
     * Both listeners are created during construction, so they are set before startAdInsertion can
     * pass them to the SDK.
     */
    private var processListener: VmaxAdsInsertionProcessListener = createProcessListener()

    private var insertionListener: VmaxAdsInsertionListener = createInsertionListener()

    /**
     * The handler is paused before it is destroyed. The reference is not cleared, so the log still
     * reports whether a handler was ever received.
     */
    override fun clear() {
        super.clear()
        adsInsertionHandler?.pause()
        adsInsertionHandler?.destroy()
        printLogs(Log.INFO, "clear", "adsInsertionHandler " + (adsInsertionHandler!=null))
    }

    private fun createProcessListener(): VmaxAdsInsertionProcessListener{
        return object : VmaxAdsInsertionProcessListener{
            /**
             * Errors are only logged, so adsInsertionHandler stays null and pause, resume and
             * clear have no effect.
             */
            override fun onError(vmaxError: VmaxError) {
                printLogs(Log.INFO, "AdInsertion onError")
                VmaxLogger.showErrorLog(
                    "AdsInsertion callback ::  onAdError() :: " + vmaxError.errorDescription + " - " + vmaxError.errorCode
                )
            }

            override fun onSuccess(vmaxAdsInsertionHandler: VmaxAdsInsertionHandler) {
                printLogs(Log.INFO, "AdInsertion onSuccess")
                adsInsertionHandler = vmaxAdsInsertionHandler
            }
        }
    }

    /**
     * Rewards are only logged.
     */
    override fun onAdRewarded(
        adSpace: VmaxAdSpace?,
        reward: VmaxReward<*>
    ) {
        printLogs(Log.INFO, "onAdRewarded")
    }

    private fun createInsertionListener(): VmaxAdsInsertionListener{
        return object : VmaxAdsInsertionListener {
            /**
             * The current space is always reset, but onAdBreakEnd fires only if a break was marked
             * running, so a repeated end callback is reported once.
             */
            override fun onEnd() {
                printLogs(Log.INFO, "onAdBreakEnd", "adBreakRunning ${isAdBreakRunning()} " +
                        " MidRollAdBreakManager")
                setCurrentSpace(null)

                if(isAdBreakRunning()) {
                    setAdBreakRunning(false)
                    getListener()?.onAdBreakEnd("MidRollAdBreakManager", HashMap<String, Any?>())
                }
            }

            /**
             * The values are stored before the listener is notified, so getAdBreakInfo sees this
             * break's timing.
             */
            override fun onStart(elapsedTime: Long, breakDuration: Long) {
                this@LiveMidRollAdInsertionManager.elapsedTime = elapsedTime
                this@LiveMidRollAdInsertionManager.breakDuration = breakDuration
                setAdBreakRunning(true)
                getListener()?.onAdBreakStart(getAdBreakInfo())
            }
        }
    }

    /**
     * With breakDuration 30 and elapsedTime 12, remaining time is 18. adCount counts every tag
     * passed in, including bumpers and skipped tags, and is null before startAdInsertion.
     */
    override fun getAdBreakInfo(): MutableMap<String, Any?> {
        val breakInfo: MutableMap<String, Any?> = HashMap()
        breakInfo["adBreakPosition"] = "midroll"
        breakInfo["adBreakDuration"] = breakDuration
        breakInfo["adBreakRemainingTime"] = breakDuration - elapsedTime
        breakInfo["adCount"] = vastTagIds?.size

        return breakInfo
    }
}
