/*
 * Runs an ad break over a list of ad tags. fetchAds creates and requests one ad space for each new
 * tag, and scheduleAdBreak sets up an optional break-length timer and plays the first ready ad
 * into the overlay. The break is marked running only when the SDK reports a render, which also
 * starts the timer. Each finished, closed or failed ad is dropped from the list and the next
 * ready, unplayed ad follows. The break ends when no playable ad remains, when a fatal error has
 * set force-close, or when the timer fires.
 */
package com.alneren.video.ads.vmax

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.alneren.video.utils.PausableTimer
import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.core.VmaxReward
import java.lang.ref.WeakReference
import java.util.TimerTask

open class BaseAdBreakManager(context: WeakReference<out Any?>, adPosition: AdPosition) :
    BaseAdEventHandler(context, adPosition, true) {
    /**
     * Created by scheduleAdBreak only for a positive duration; it starts counting in startAdBreak,
     * not when created, and is reset whenever the break ends or the manager is cleared.
     */
    private var timer: PausableTimer? = null
    /**
     * Last list passed to fetchAds; only its size is used, as adCount in the break info, which
     * stays null until fetchAds has run.
     */
    private var vastTagIds: List<String>? = null
    /**
     * Main-looper handler, so the timer callback's break handling runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reported as both the break duration and its remaining time; nothing here counts it down.
     */
    private var adBreakDuration = 0
    /**
     * Spaces that were fetched and have not finished. fetchAds adds at most one entry per tag id
     * and never a null one, which is why the loops below use !!.
     */
    private val adSpaces = ArrayList<VmaxAdSpace?>()
    /**
     * Tags already started in the current break, so a space still listed after playing is not
     * shown again; emptied in endAdBreak and clear.
     */
    private val playedTagIds = ArrayList<String>()


    private fun isTagPlayed(tagId: String): Boolean {
        for (i in this.playedTagIds) {
            if (i == tagId) {
                return true
            }
        }
        return false
    }

    /**
     * True when some listed space has loaded and its tag has not played yet; onAdDone uses this to
     * choose between the next ad and ending the break.
     */
    private fun hasPlayableAd(): Boolean {
        synchronized(this.adSpaces) {
            val iterator: Iterator<*> = this.adSpaces.iterator()
            while (iterator.hasNext()) {
                val vmaxAdSpace = iterator.next() as VmaxAdSpace?
                if (vmaxAdSpace!!.isAdReady && !isTagPlayed(vmaxAdSpace.tagId)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Builds a request holding just this one space and hands it to the SDK; readiness is read
     * later from isAdReady.
     */
    private fun requestAd(vmaxAdSpace: VmaxAdSpace) {
        printLogs(Log.VERBOSE, "makeAdRequest")
        val request = VmaxManager.getInstance()!!.createAdspotRequestBuilder().addAdSpace(vmaxAdSpace)
            .build()
        VmaxManager.getInstance()!!.process(request!!)
    }


    /**
     * Shows the ad only while the overlay is reachable through its weak reference; the caller has
     * already recorded the tag as played, so without an overlay this tag is not tried again in the
     * break.
     */
    private fun playAd(vmaxAdSpace: VmaxAdSpace) {
        printLogs(
            Log.INFO,
            "playNextAd ",
            this.adSpaces.size.toString() + " forceCloseAd " + isForceCloseAd()
        )
        if (getOverlayRef() != null && getOverlayRef()!!.get() != null) {
            // The overlay is made visible with a black background before showAd draws into it.
            getOverlayRef()?.get().let { it as FrameLayout? }?.visibility = View.VISIBLE
            getOverlayRef()?.get().let { it as FrameLayout? }?.setBackgroundColor(Color.BLACK)
            printLogs(Log.INFO, "playNextAd ", vmaxAdSpace.tagId)
            if (getMediaListener() != null) {
                vmaxAdSpace.setMediaAdEventListener(getMediaListener())
            }
            vmaxAdSpace.showAd(getOverlayRef()?.get().let { it as FrameLayout? })
        }
    }

    /**
     * Matches on tagId rather than identity, so the space from a callback removes the entry with
     * the same tag; at most one entry goes, since the list holds one per tag.
     */
    private fun removeAd(vmaxAdSpace: VmaxAdSpace?) {
        synchronized(this.adSpaces) {
            var first: VmaxAdSpace? = null
            val iterator: Iterator<*> = this.adSpaces.iterator()
            while (true) {
                if (!iterator.hasNext()) {
                    break
                }
                val _first: VmaxAdSpace? = iterator.next() as VmaxAdSpace
                if (_first?.tagId == vmaxAdSpace?.tagId) {
                    first = _first
                    break
                }
            }
            if (first != null) {
                this.adSpaces.remove(first)
            }
        }
    }

    /**
     * Picks the first space in list order that is ready and unplayed. Example: with [a ready, b
     * loading, c ready] and a already played, c is marked played and shown. If none qualifies, or
     * force-close is set, the break is ended instead.
     */
    private fun selectAndPlayNextAd() {
        printLogs(
            Log.INFO,
            "selectAndPlayNextAd ",
            this.adSpaces.size.toString() + " forceCloseAd " + isForceCloseAd()
        )
        synchronized(this.adSpaces) {
            if (!isForceCloseAd()) {
                val iterator: Iterator<*> = this.adSpaces.iterator()
                while (iterator.hasNext()) {
                    val vmaxAdSpace = iterator.next() as VmaxAdSpace?
                    val checkIfAdPlayed = isTagPlayed(vmaxAdSpace!!.tagId)
                    printLogs(
                        Log.VERBOSE,
                        "selectAndPlayNextAd ",
                        vmaxAdSpace.tagId + " adReady " + vmaxAdSpace.isAdReady + " checkIfAdPlayed " + checkIfAdPlayed
                    )
                    if (vmaxAdSpace.isAdReady && !checkIfAdPlayed) {
                        // Recorded before showing, so a later pick in the same break skips this
                        // tag.
                        this.playedTagIds.add(vmaxAdSpace.tagId)
                        playAd(vmaxAdSpace)
                        return
                    }
                }
            }
            // Reached both when nothing qualifies and when force-close is set.
            endAdBreak("selectAndPlayNextAd")
        }
    }

    /**
     * Called from fetchAds while its lock is held; JVM monitors are reentrant, so the nested
     * synchronized block does not block.
     */
    private fun isTagAbsent(vastTag: String?): Boolean {
        synchronized(this.adSpaces) {
            for (i in adSpaces) {
                if (i?.tagId  == vastTag) {
                    return false
                }
            }
            return true
        }
    }

    /**
     * Creates and requests spaces only for tags not yet listed. Example: ["a", "b", "a"] on an
     * empty list yields two spaces, and the second "a" is skipped. A tag whose space cannot be
     * created because the context is gone is left out until fetchAds runs again.
     */
    fun fetchAds(vastTagIds: List<String>) {
        this.vastTagIds = vastTagIds
        printLogs(Log.VERBOSE, "fetchAds vastTagIds " + vastTagIds.size)
        synchronized(this.adSpaces) {
            for (vastTagId in vastTagIds) {
                if (isTagAbsent(vastTagId)) {
                    val createVmaxAdSpace: VmaxAdSpace? = createAdSpace(vastTagId)
                    if (createVmaxAdSpace != null) {
                        requestAd(createVmaxAdSpace)
                        this.adSpaces.add(createVmaxAdSpace)
                    }
                }
            }
        }
    }

    /**
     * Subclasses override this to report another trigger; the value goes into getAdBreakInfo as
     * adBreakTriggerType.
     */
    open fun getTriggerType(): String {
        return AdBreakTriggerType.NORMAL.name
    }

    /**
     * Unlike hasPlayableAd, this also counts spaces whose tag has already played in this break.
     */
    fun isAnyAdReady(): Boolean {
        synchronized(this.adSpaces) {
            val iterator: Iterator<*> = this.adSpaces.iterator()
            while (iterator.hasNext()) {
                if ((iterator.next() as VmaxAdSpace).isAdReady) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Does nothing while a break runs, so only the first render of a break notifies the listener
     * and starts the timer.
     */
    open fun startAdBreak() {
        printLogs(Log.INFO, "onAdBreakStart", "adBreakRunning " + isAdBreakRunning() + " " + (getListener() != null).toString())
        if (!isAdBreakRunning()) {
            setAdBreakRunning(true)
            val payload = getAdBreakInfo()
            if (getListener() != null) {
                getListener()!!.onAdBreakStart(payload)
            }
            if (this.timer != null) {
                this.timer!!.schedule()
            }
        }
    }

    /**
     * Always clears played tags, the current space and the timer, even with no break running. The
     * listener gets onAdBreakEnd only when running turns to stopped, with callerId as the first
     * argument and an empty map.
     */
    open fun endAdBreak(callerId: String? = null) {
        printLogs(Log.INFO, "onAdBreakEnd", "adBreakRunning " + isAdBreakRunning() + "  " + callerId + " " + (getListener() != null).toString())
        this.playedTagIds.clear()
        // setCurrentSpace(null) closes the current ad, which in this class also drops it from
        // adSpaces.
        setCurrentSpace(null)
        if (this.timer != null) {
            this.timer!!.reset()
        }
        if (isAdBreakRunning()) {
            setAdBreakRunning(false)
            if (getListener() != null) {
                getListener()!!.onAdBreakEnd(callerId, HashMap<String, Any?>())
            }
        }
    }

    /**
     * Pauses the current ad and the break timer together; resume undoes both.
     */
    open fun pause() {
        printLogs(Log.INFO, "onPause " + getCurrentSpace().toString())
        if (getCurrentSpace() != null) {
            getCurrentSpace()?.pauseAd()
        }
        if (timer != null) {
            timer!!.pause()
        }
    }

    open fun resume() {
        printLogs(Log.INFO, "onResume " + getCurrentSpace().toString())
        if (getCurrentSpace() != null) {
            getCurrentSpace()?.resumeAd()
        }
        if (timer != null) {
            timer!!.resume()
        }
    }

    /**
     * Replaces any existing timer, then tries to play at once. A duration of 0 or less leaves no
     * timer, so the break ends only when ads run out or force-close is set.
     */
    fun scheduleAdBreak(duration: Int) {
        this.adBreakDuration = duration
        if (this.timer != null) {
            this.timer!!.reset()
            this.timer = null
        }
        if (duration > 0) {
            this.timer = PausableTimer(duration.toLong(), object : TimerTask() {
                // When the timer elapses, a running break is ended with a null callerId; otherwise
                // the timer is just reset.
                override fun run() {
                    handler.post {
                        if (this@BaseAdBreakManager.isAdBreakRunning()) {
                            endAdBreak()
                        } else if (timer != null) {
                            timer?.reset()
                        }
                    }
                }
            })
        }
        selectAndPlayNextAd()
    }

    /**
     * super.clear closes the current ad through the override below, detaches the listeners and
     * lifts force-close; played tags and the timer are reset here, while adSpaces is kept.
     */
    public override fun clear() {
        super.clear()
        printLogs(Log.INFO, "clear ")
        this.playedTagIds.clear()
        if (this.timer != null) {
            this.timer!!.reset()
        }
    }

    /**
     * Drops the current space from adSpaces before the base class tears it down and forgets it,
     * since removeAd needs that reference.
     */
    public override fun closeCurrentAd() {
        this.removeAd(getCurrentSpace())
        super.closeCurrentAd()
    }

    /**
     * Example: a MIDROLL break scheduled with 30 after fetching three tags reports midroll, 30,
     * 30, 3 and NORMAL.
     */
    override fun getAdBreakInfo(): MutableMap<String, Any?> {
        val hashMap = HashMap<String, Any?>()
        hashMap["adBreakPosition"] = if (adPosition == AdPosition.MIDROLL) "midroll" else "preroll"
        hashMap["adBreakRemainingTime"] = this.adBreakDuration
        hashMap["adBreakDuration"] = this.adBreakDuration
        hashMap["adCount"] = this.vastTagIds?.count()
        hashMap["adBreakTriggerType"] = getTriggerType()
        return hashMap
    }

    public override fun getLogTag(): String {
        return "BaseAdBreakManager";
    }

    /**
     * Starts the break before the base records the space and sends onAdRender, so listeners get
     * onAdBreakStart first.
     */
    public override fun onAdRender(vmaxAdSpace: VmaxAdSpace?) {
        startAdBreak()
        super.onAdRender(vmaxAdSpace)
    }

    public override fun onAdRewarded(vmaxAdSpace: VmaxAdSpace?, reward: VmaxReward<*>) {
        printLogs(Log.INFO, "onAdRewarded")
    }

    /**
     * The base first reports onAdBreakFinished; then the finished space leaves the list and either
     * the next playable ad starts or the running break ends.
     */
    public override fun onAdDone(vmaxAdSpace: VmaxAdSpace?) {
        super.onAdDone(vmaxAdSpace)
        printLogs(Log.INFO, "onAdFinished")
        removeAd(vmaxAdSpace)
        if (hasPlayableAd() && !isForceCloseAd()) {
            selectAndPlayNextAd()
        } else if (isAdBreakRunning()) {
            endAdBreak("onAdFinished")
        }
    }
}
