/*
 * Runs an ad break by prefetching one ad space per VAST tag, then showing ready ads one after
 * another in a frame layout until none remain, a forced close is set or a timeout fires. fetchAds
 * fills adSpaces and requests each new space. startPlayingAds shows the first ready ad and builds
 * an optional PausableTimer, which onAdBreakStart starts once an ad renders. onAdFinished drops
 * the finished space and either plays the next one or ends the break. Access to adSpaces is
 * synchronized on the list itself; playedAdTagIds is not locked.
 */
package com.alneren.video.players.alneren.vmax

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alneren.video.R
import com.alneren.video.utils.PausableTimer
import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.core.VmaxManager
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.TimerTask

open class BaseAdBreakManager(context: WeakReference<Context?>, adPosition: AdPosition) : 
    BaseAdEventHandler(context, adPosition, true) {

    override val logsTag: String
        get() = "BaseAdBreakManager"

    private var timer: PausableTimer? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val adSpaces = mutableListOf<VmaxAdSpace>()
    /**
     * Tags already shown in the current break, so each tag plays at most once per break; emptied
     * by onAdBreakEnd and clear().
     */
    private val playedAdTagIds = mutableListOf<String>()
    private var vastTagIds: List<String>? = null
    /**
     * Reported as both the remaining time and the duration in the break-start analytics.
     */
    private var adBreakTimeOut: Int? = 0

    fun startPlayingAds(adBreakTimeOut: Int) {
        this.adBreakTimeOut = adBreakTimeOut
        selectAndPlayNextAd()
        // Any earlier timer is reset and dropped first, so only the newest one can fire; a timeout
        // of zero or less leaves no timer.
        timer?.reset()
        timer = null
        if (adBreakTimeOut > 0) {
            // On timeout, ends the running ad break on the main thread
            timer = PausableTimer(adBreakTimeOut, object : TimerTask() {
                override fun run() {
                    mainHandler.post {
                        if (adBreakRunning) {
                            onAdBreakEnd()
                        } else {
                            // The timer fired while no break was running, so it is only reset.
                            timer?.reset()
                        }
                    }
                }
            })
        }
    }

    fun fetchAds(vastTagIds: List<String>) {
        this.vastTagIds = vastTagIds
        printLogs(2, "fetchAds vastTagIds ${vastTagIds.size}")
        synchronized(adSpaces) {
            for (vastTagId in vastTagIds) {
                // Tags already held are skipped, so calling fetchAds twice with ["a","b"] still
                // leaves two spaces, and a tag repeated in one list is requested once.
                if (shouldPrefetchAds(vastTagId)) {
                    // A null space is skipped and never stored.
                    createVmaxAdSpace(vastTagId)?.apply {
                        makeAdRequest(this)
                        adSpaces.add(this)
                    }
                }
            }
        }
    }

    private fun makeAdRequest(adSpace: VmaxAdSpace) {
        printLogs(2, "makeAdRequest")
        VmaxManager.getInstance()!!.createAdspotRequestBuilder()
            .addAdSpace(adSpace)
            .build().apply {
                VmaxManager.getInstance()!!.process(this!!)
            }
    }

    fun isAdReady(): Boolean {
        synchronized(adSpaces) {
            return adSpaces.any { it.isAdReady }
        }
    }

    private fun playNextAd(vMaxAdSpace: VmaxAdSpace) {
        printLogs(4, "playNextAd ", "${adSpaces.size} forceCloseAd $forceCloseAd")
        // Without a live frame layout nothing is shown, although the caller has already marked the
        // tag as played.
        if (adFrameLayout != null && adFrameLayout!!.get() != null) {
            adFrameLayout?.get()?.visibility = View.VISIBLE
            adFrameLayout?.get()?.setBackgroundColor(0xff000000.toInt())
            printLogs(4, "playNextAd ", vMaxAdSpace.tagId)
            mediaAdEventListener?.apply {
                vMaxAdSpace.setMediaAdEventListener(this)
            }
            vMaxAdSpace.showAd(adFrameLayout?.get() as ViewGroup?, R.layout.custom_instream_video_layout)
        }
    }

    private fun selectAndPlayNextAd() {
        printLogs(4, "selectAndPlayNextAd ", "${adSpaces.size} forceCloseAd $forceCloseAd")
        synchronized(adSpaces) {
            // Spaces are scanned in insertion order: with a (ready, played), b (not ready) and c
            // (ready), c is played; if none qualifies or forceCloseAd is set, the break ends.
            if (!forceCloseAd) {
                for (adSpace in adSpaces) {
                    val checkIfAdPlayed = checkIfAlreadyPlayedInAdBreak(adSpace.tagId)
                    printLogs(2, "selectAndPlayNextAd ", "${adSpace.tagId} adReady ${adSpace.isAdReady} checkIfAdPlayed $checkIfAdPlayed")
                    if (adSpace.isAdReady && !checkIfAdPlayed) {
                        playedAdTagIds.add(adSpace.tagId)
                        playNextAd(adSpace)
                        return
                    }
                }
            }
            onAdBreakEnd("selectAndPlayNextAd")
        }
    }

    private fun checkIfAlreadyPlayedInAdBreak(nextAdTag: String?): Boolean {
        for (tagId in playedAdTagIds) {
            if (tagId == nextAdTag) return true
        }
        return false
    }

    private fun isNextAdReady(): Boolean {
        synchronized(adSpaces) {
            return adSpaces.any {
                it.isAdReady && !checkIfAlreadyPlayedInAdBreak(it.tagId)
            }
        }
    }

    private fun removeVMaxAdSpace(vmaxAdSpace: VmaxAdSpace?) {
        synchronized(adSpaces) {
            // Matches by tagId rather than identity; since tags are deduplicated, at most one
            // space is removed.
            adSpaces.find { it.tagId == vmaxAdSpace?.tagId }?.let {
                adSpaces.remove(it)
            }
        }
    }

    private fun shouldPrefetchAds(tagId: String): Boolean {
        synchronized(adSpaces) {
            return adSpaces.none { it.tagId == tagId }
        }
    }

    /**
     * Pausing the timer with the ad keeps paused time from counting toward the break timeout.
     */
    override fun onPause() {
        val vMaxAdSpace = currentPlayingVMaxAdSpace
        printLogs(4, "onPause ${vMaxAdSpace?.toString()}")
        vMaxAdSpace?.pauseAd()
        timer?.pause()
    }

    override fun onResume() {
        val vMaxAdSpace = currentPlayingVMaxAdSpace
        printLogs(4, "onResume ${vMaxAdSpace?.toString()}")
        vMaxAdSpace?.resumeAd()
        timer?.resume()
    }

    override fun closeCurrentAd() {
        // Removed before the base close so the closed ad cannot be selected again.
        removeVMaxAdSpace(currentPlayingVMaxAdSpace)
        super.closeCurrentAd()
    }

    override fun clear() {
        super.clear()
        printLogs(4, "clear ")
        playedAdTagIds.clear()
        timer?.reset()
    }

    override fun onAdFinished(vmaxAdSpace: VmaxAdSpace?) {
        printLogs(4, "onAdFinished ")
        removeVMaxAdSpace(vmaxAdSpace)
        // The finished space is removed first, so isNextAdReady only sees the remaining spaces.
        if (isNextAdReady() && !forceCloseAd) {
            selectAndPlayNextAd()
        } else {
            onAdBreakEnd("onAdFinished")
        }
    }

    open fun onAdBreakEnd(source: String? = null) {
        printLogs(4, "onAdBreakEnd", "adBreakRunning $adBreakRunning  $source ${adEventListener != null}")
        playedAdTagIds.clear()
        updateCurrentPlayingVMaxAdSpace(null)
        timer?.reset()
        // Only a running break notifies the listener, so repeated calls from the timer,
        // selectAndPlayNextAd or onAdFinished report the end once.
        if (adBreakRunning) {
            adBreakRunning = false
            adEventListener?.onAdBreakEnd(source, HashMap())
        }
    }

    open fun onAdBreakStart() {
        printLogs(4, "onAdBreakStart", "adBreakRunning $adBreakRunning ${adEventListener != null}")
        // Every rendered ad calls this, but only the first render in a break sends analytics and
        // starts the timer.
        if (!adBreakRunning) {
            adBreakRunning = true
            val analyticsParams = getAdBreakStartAnalyticsParams()
            adEventListener?.onAdBreakStart(analyticsParams)
            timer?.start()
        }
    }

    open fun getAdBreakTriggerType(): String {
        return "NORMAL"
    }

    override fun getAdBreakStartAnalyticsParams(): Map<String, Any?> {
        val analyticsParams = HashMap<String, Any?>()
        // Any position other than MIDROLL is reported as preroll.
        analyticsParams["adBreakPosition"] = if (adPosition == AdPosition.MIDROLL) "midroll" else "preroll"
        analyticsParams["adBreakRemainingTime"] = adBreakTimeOut
        analyticsParams["adBreakDuration"] = adBreakTimeOut
        analyticsParams["adCount"] = vastTagIds?.size
        analyticsParams["adBreakTriggerType"] = getAdBreakTriggerType()
        return analyticsParams
    }

    override fun onAdRender(vmaxAdSpace: VmaxAdSpace?) {
        onAdBreakStart()
        super.onAdRender(vmaxAdSpace)
    }
}
