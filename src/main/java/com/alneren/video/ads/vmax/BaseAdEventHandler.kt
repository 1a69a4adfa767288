/*
 * Receives the ad SDK's callbacks for the ad spaces it creates and turns them into
 * IAdEventListener events that carry break and ad data. It keeps the space that is currently
 * rendering, the break-running flag, and a force-close flag that fatal error codes set. Closing
 * goes through closeCurrentAd, which tears the space down only when ownsAd is true and otherwise
 * just forgets it. After clear the handler stays marked cleared, so any later render is closed at
 * once. Subclasses supply getAdBreakInfo and decide in onAdDone what happens next.
 */
package com.alneren.video.ads.vmax

import android.content.Context
import android.util.Log
import android.view.View
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.ads.R
import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.core.VmaxRegistry
import com.dorvero.ng.enums.VmaxAdLayoutRegistrationType
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAdEventListener
import com.dorvero.ng.videohelper.VmaxAdInstreamVideo
import java.lang.ref.WeakReference

/**
 * ownsAd decides whether closeCurrentAd destroys the space or only drops the reference to it.
 */
abstract class BaseAdEventHandler(
    private val context: WeakReference<out Any?>, protected val adPosition: AdPosition,
    private val ownsAd: Boolean
) : VmaxAdEventListener {
    /**
     * Render and click maps combine getAdBreakInfo with the ad's info, while the finished and end
     * events sent by these classes carry empty maps.
     */
    interface IAdEventListener {
        fun onAdClick(eventData: Map<*, *>)
        fun onAdBreakStart(eventData: Map<*, *>)
        fun onAdBreakFinished(eventData: Map<*, *>)
        fun onAdBreakEnd(breakPosition: String?, eventData: Map<*, *>)
        fun onAdRender(eventData: Map<*, *>)
        fun onAdError(error: VmaxError?)
    }

    /**
     * Weak reference to the view that ads are drawn into; BaseAdBreakManager casts it to
     * FrameLayout.
     */
    private var overlayRef: WeakReference<out Any?>? = null
    /**
     * Set by fatal errors and lifted by clear; ending a break does not reset it.
     */
    private var forceCloseAd = false
    private var listener: IAdEventListener? = null
    private var mediaListener: VMaxMediaAdEventListenerImpl? = null
    private var adBreakRunning = false
    private var currentSpace: VmaxAdSpace? = null
    /**
     * Set by clear and never set back to false in this class; onAdRender closes any ad rendered
     * after that.
     */
    private var cleared = false
    /**
     * Weak references to views passed to each ad that becomes ready; views already collected are
     * skipped.
     */
    private val friendlyObstructions = ArrayList<WeakReference<out Any?>?>()

    fun printLogs(level: Int, methodName: String, data: String? = "") {
        (FCVideoPlayerManager.getInstance().getLogger()).log(level, getLogTag(), "$methodName $data")
    }

    /**
     * Runs only at onAdReady, so views added to the list later are not passed to spaces that are
     * already ready. Each live referent must be a View, or the cast throws.
     */
    private fun addFriendlyObstructions(vmaxAdSpace: VmaxAdSpace?) {
        if (vmaxAdSpace != null && vmaxAdSpace.vmaxAd != null) {
            val newFriendlyObstructions = ArrayList<View>()
            for (i in 0 until this.friendlyObstructions.size) {
                val item = this.friendlyObstructions[i]
                // Null refs never enter the list because addFriendlyObstruction filters them, so
                // this !! cannot fail.
                val view = item!!.get()
                if (view != null) {
                    newFriendlyObstructions.add(view as View)
                }
            }
            vmaxAdSpace.vmaxAd!!.addFriendlyObstructions(newFriendlyObstructions)
        }
    }

    /**
     * Maps Configuration orientation 1 (portrait) and 2 (landscape) onto the current ad; other
     * values, a collected context or a missing ad are ignored. The context referent must be a
     * Context.
     */
    private fun updateOrientation() {
        if (getContext().get() != null) {
            val orientation = (getContext().get() as Context).resources.configuration.orientation
            if (this.currentSpace != null) {
                when (orientation) {
                    1 -> {
                        if (this.currentSpace != null) {
                            val vmaxAd = this.currentSpace!!.vmaxAd
                            if (vmaxAd != null) {
                                vmaxAd.onOrientationChanged(VmaxAd.RequestedOrientation.PORTRAIT)
                            }
                        }
                    }
                    2 -> {
                        if (this.currentSpace != null) {
                            val vmaxAd = this.currentSpace!!.vmaxAd
                            if (vmaxAd != null) {
                                vmaxAd.onOrientationChanged(VmaxAd.RequestedOrientation.LANDSCAPE)
                            }
                        }
                    }
                }
            }
        }
    }

    // Error codes after which the remaining ads of the break are not played.
    private fun isFatalError(errorCode: Int?): Boolean {
        // A null code is never fatal.
        return errorCode != null && (errorCode == 3001 || errorCode == 3002 || errorCode == 3003 || errorCode == 3004 || errorCode == 4001 || errorCode == 4002 || errorCode == 4003 || errorCode == 4004 || errorCode == 4005 || errorCode == 5001 || errorCode == 5002)
    }

    fun setMediaListener(listener: VMaxMediaAdEventListenerImpl?) {
        this.mediaListener = listener
    }

    /**
     * Passing null closes the old ad first; a non-null value replaces the reference without
     * closing the previous space.
     */
    fun setCurrentSpace(newVmaxAdSpace: VmaxAdSpace?) {
        printLogs(Log.INFO, "setCurrentPlayingVMaxAdSpace ", newVmaxAdSpace?.toString())
        if (newVmaxAdSpace == null) {
            closeCurrentAd()
        }
        currentSpace = newVmaxAdSpace
    }

    /**
     * Duplicates are not checked, so adding the same reference twice passes its view twice.
     */
    fun addFriendlyObstruction(friendlyObstruction: WeakReference<out Any?>?) {
        if (friendlyObstruction != null) {
            this.friendlyObstructions.add(friendlyObstruction)
        }
    }

    /**
     * cleared is set before closing, so a render that arrives later is closed in onAdRender; the
     * listeners are then detached so no more events reach them.
     */
    open fun clear() {
        printLogs(Log.INFO, "base clear ", "" + hasActiveAd())

        cleared = true
        closeCurrentAd()
        this.listener = null
        this.mediaListener = null
        setForceCloseAd(false)
    }

    /**
     * The event listener is detached before pause, close and destroy, so this handler is no longer
     * registered while the space is torn down. Without ownsAd only the reference is dropped and
     * the space stays alive.
     */
    open fun closeCurrentAd() {
        printLogs(Log.INFO, "closeCurrentAd ", currentSpace?.toString())

        if (ownsAd) {
            this.currentSpace?.removeAdEventListener(this)
            this.currentSpace?.pauseAd()
            this.currentSpace?.closeAd()
            this.currentSpace?.onDestroy()
        }
        currentSpace = null
    }

    /**
     * Returns null when the context has been collected. Each new space gets this handler as
     * listener and a registered instream video layout.
     */
    protected fun createAdSpace(tagId: String): VmaxAdSpace? {
        printLogs(Log.VERBOSE, "createVmaxAdSpace $tagId")
        val context = getContext().get() as Context?
        val vmaxAdSpace = if (context != null) VmaxManager.getInstance()!!
                .createVmaxAdSpace(tagId, context) else null
        if (vmaxAdSpace != null) {
            vmaxAdSpace.setSecure(true)
            vmaxAdSpace.setInterstitialExperience(false)
            vmaxAdSpace.addAdEventListener(this)
            vmaxAdSpace.setSecureDecoder(false)
            val registry =
                VmaxRegistry.getInstance()!!
                    .getVmaxAdLayout(VmaxAdLayoutRegistrationType.CLASS_BASED)
            // Instream video ads are inflated with videoPlayerLayout.
            registry?.addAdLayout(VmaxAdInstreamVideo::class.java, R.layout.videoPlayerLayout)
            vmaxAdSpace.setVmaxAdLayout(registry)
        }
        return vmaxAdSpace
    }

    fun isAdBreakRunning(): Boolean {
        return this.adBreakRunning
    }

    fun getListener(): IAdEventListener? {
        return listener
    }

    open fun getOverlayRef(): WeakReference<out Any?>? {
        return this.overlayRef
    }

    open fun getContext(): WeakReference<out Any?> {
        return this.context
    }

    protected fun getCurrentSpace(): VmaxAdSpace? {
        return this.currentSpace
    }

    open fun isForceCloseAd(): Boolean {
        return this.forceCloseAd
    }

    open fun getLogTag(): String {
        return "BaseAdEventHandler"
    }

    fun getMediaListener(): VMaxMediaAdEventListenerImpl? {
        return this.mediaListener
    }

    /**
     * True during a break even between ads, and also for a current space outside any break.
     */
    fun hasActiveAd(): Boolean {
        return isAdBreakRunning() || this.currentSpace != null
    }

    /**
     * No-op when nothing is rendering.
     */
    fun handleClick() {
        val vmaxAd = this.currentSpace?.vmaxAd
        vmaxAd?.handleAdClick()
    }

    /**
     * Reports onAdBreakFinished only while a break runs; overrides call this first.
     */
    open fun onAdDone(vmaxAdSpace: VmaxAdSpace?) {
        if (this.adBreakRunning) {
            this.listener?.onAdBreakFinished(HashMap<String, Any?>())
        }
    }

    fun setAdBreakRunning(running: Boolean) {
        this.adBreakRunning = running
    }

    fun setListener(listener: IAdEventListener?) {
        this.listener = listener
    }

    open fun setOverlayRef(overlayRef: WeakReference<out Any?>?) {
        this.overlayRef = overlayRef
    }

    open fun setForceCloseAd(forceCloseAd: Boolean) {
        this.forceCloseAd = forceCloseAd
    }

     abstract fun getAdBreakInfo(): Map<String, Any?>

    /**
     * Sends the break info merged with the clicked ad's info.
     */
    override fun onAdClick(vmaxAdSpace: VmaxAdSpace?) {
        if (this.listener != null) {
            this.listener!!.onAdClick(
                VMaxUtil
                    .createAnalyticsMap(getAdBreakInfo(), vmaxAdSpace?.vmaxAd?.vmaxAdInfo)
            )
        }
    }

    /**
     * Drops the current space only if the closed one has the same tag, then completes the ad
     * either way.
     */
    override fun onAdClose(vmaxAdSpace: VmaxAdSpace?) {
        printLogs(Log.INFO, "onAdClose")
        if (vmaxAdSpace?.tagId == currentSpace?.tagId) {
            setCurrentSpace(null)
        }
        onAdDone(vmaxAdSpace)
    }

    /**
     * Force-close is set before onAdDone so that an override deciding whether to play on sees it.
     * Example: code 4001 sets it, BaseAdBreakManager then ends a running break, and onAdError
     * reaches the listener after that.
     */
    override fun onAdError(vmaxAdSpace: VmaxAdSpace?, vmaxError: VmaxError?) {
        if (isFatalError(vmaxError?.errorCode)) {
            setForceCloseAd(true)
        }
        onAdDone(vmaxAdSpace)
        if (this.listener != null) {
            this.listener!!.onAdError(vmaxError)
        }
        printLogs(
            Log.INFO,
            "onAdError",
            " errorCode " + vmaxError?.errorCode + " errorTitle " + vmaxError?.errorTitle + " errorDescription " + vmaxError?.errorDescription
        )
    }

    /**
     * Defers to the listener interface's own handling.
     */
    override fun onAdImpression(vmaxAdSpace: VmaxAdSpace?) {
        super.onAdImpression(vmaxAdSpace)
    }

    /**
     * Friendly obstructions are attached as soon as the ad loads, before it renders.
     */
    override fun onAdReady(vmaxAdSpace: VmaxAdSpace?) {
        addFriendlyObstructions(vmaxAdSpace)
        VMaxUtil.printAdMeta(vmaxAdSpace?.vmaxAd?.vmaxAdInfo)
        printLogs(Log.INFO, "onAdReady", vmaxAdSpace.toString())
    }

    override fun onAdRefresh(vmaxAdSpace: VmaxAdSpace?) {
        printLogs(Log.INFO, "onAdRefresh", vmaxAdSpace.toString())
    }

    /**
     * The space is recorded first so that after clear, closeCurrentAd tears down exactly this
     * space; otherwise the orientation is applied and the listener gets the render payload.
     */
    override fun onAdRender(vmaxAdSpace: VmaxAdSpace?) {
        printLogs(Log.INFO, "onAdRender", vmaxAdSpace.toString())
        setCurrentSpace(vmaxAdSpace)
        if (cleared) {
            closeCurrentAd()
            return
        }
        val payload = getAdBreakInfo()
        updateOrientation()
        if (this.listener != null) {
            this.listener!!.onAdRender(
                VMaxUtil
                    .createAnalyticsMap(payload, vmaxAdSpace?.vmaxAd?.vmaxAdInfo)
            )
        }
    }
}
