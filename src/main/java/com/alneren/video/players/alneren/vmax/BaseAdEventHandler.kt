/*
 * Turns the Vmax ad SDK's per-space callbacks into calls on a simpler IAdEventListener, and tracks
 * which ad space is playing so that subclasses can pause, resume or close it. Spaces made by
 * createVmaxAdSpace send their events back here. onAdRender records the playing space and reports
 * a start. onAdClose, and any onAdError with a fatal code, go through onAdFinished to report an
 * end. currentPlayingVMaxAdSpace is the shared state, and it is released through closeCurrentAd,
 * either from updateCurrentPlayingVMaxAdSpace(null) or from clear. After clear, a render that
 * arrives later is closed at once instead of being reported.
 */
package com.alneren.video.players.alneren.vmax

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.FrameLayout
import com.alneren.video.FCVideoPlayerManager
import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAd
import com.dorvero.ng.interfaces.VmaxAdEventListener
import java.lang.ref.WeakReference

/**
 * context is held weakly, so every use goes through get() and the step is skipped if the Context
 * has been collected.
 */
abstract class BaseAdEventHandler(
    val context: WeakReference<Context?>,
    protected val adPosition: AdPosition,
    private val clearVmaxOnCloseAd: Boolean
) : VmaxAdEventListener {
    var adEventListener: IAdEventListener? = null
    var mediaAdEventListener: VMaxMediaAdEventListenerImpl? = null
    var adBreakRunning = false
    var isDestroyed = false
    /**
     * Set in onAdRender and kept until a matching close, clear, or
     * updateCurrentPlayingVMaxAdSpace(null).
     */
    protected var currentPlayingVMaxAdSpace: VmaxAdSpace? = null
    /**
     * Entries are never removed, so adding the same view twice passes it twice, and views that
     * have been collected are skipped when the list is read in onAdReady.
     */
    private val obstructionViews = ArrayList<WeakReference<View?>?>()
    open var adFrameLayout: WeakReference<FrameLayout?>? = null


    /*set when a fatal ad error forces the ad to close
    * */
    open var forceCloseAd = false

    /**
     * A null reference is ignored, and a view added after an ad's onAdReady is not passed to that
     * ad.
     */
    fun addFriendlyObstructions(obstructionView: WeakReference<View?>?) {
        if (obstructionView != null) {
            obstructionViews.add(obstructionView)
        }
    }

    open val logsTag: String
        get() = "BaseAdEventHandler"

    /**
     * Returns null when the Context has been collected, and the !! throws if
     * VmaxManager.getInstance() returns null. A created space is set secure and non-interstitial,
     * and its callbacks come back to this handler.
     */
    protected fun createVmaxAdSpace(tagId: String): VmaxAdSpace? {
        var vmaxAdSpace: VmaxAdSpace? = null
        printLogs(
            2, "createVmaxAdSpace $tagId"
        )
        context.get()?.let {
            vmaxAdSpace = VmaxManager.getInstance()!!
                .createVmaxAdSpace(tagId, it)
        }

        vmaxAdSpace?.apply {
            setSecure(true)
            setInterstitialExperience(false)
            addAdEventListener(this@BaseAdEventHandler)
        }

        return vmaxAdSpace
    }

    /**
     * Stays true from onAdRender until the ad is closed, even when adBreakRunning is false.
     */
    fun isAdBreakRunning(): Boolean {
        return adBreakRunning || currentPlayingVMaxAdSpace != null
    }

    override fun onAdClick(vmaxAdSpace: VmaxAdSpace?) {
        adEventListener?.onAdClicked(
            VMaxUtil.createAnalyticsMap(
                getAdBreakStartAnalyticsParams(), vmaxAdSpace?.vmaxAd?.vmaxAdInfo
            )
        )
    }

    override fun onAdClose(vmaxAdSpace: VmaxAdSpace?) {
        printLogs(
            4, "onAdClose"
        )
        // Spaces are matched by tagId, so closing another space leaves the current one in place,
        // while onAdFinished still runs for the space that closed.
        if (vmaxAdSpace?.tagId == currentPlayingVMaxAdSpace?.tagId) {
            updateCurrentPlayingVMaxAdSpace(null)
        }
        onAdFinished(vmaxAdSpace)
    }

    /**
     * Codes 3001–3004, 4001–4005 and 5001–5002 are fatal, and a null code falls to false. For
     * example, 4003 returns true and 1001 returns false.
     */
    private fun isFatalPlaybackError(errorCode: Int?): Boolean {
        return when (errorCode) {
            5001, 5002,
            3001, 3002, 3003, 3004,
            4001, 4002, 4003, 4004, 4005
                -> {
                true
            }

            else -> {          // All other errors are treated as non-fatal
                false
            }
        }
    }

    override fun onAdError(vmaxAdSpace: VmaxAdSpace?, error: VmaxError?) {
        val errorCode = error?.errorCode
        val errorTitle = error?.errorTitle
        val errorDescription = error?.errorDescription
        // A non-fatal error is only logged. A fatal one notifies the listener, sets forceCloseAd
        // and reports an end, without clearing currentPlayingVMaxAdSpace here.
        if(isFatalPlaybackError(errorCode)) {
            adEventListener?.onAdError(error)
            forceCloseAd = true
            onAdFinished(vmaxAdSpace)
        }

        printLogs(
            4,
            "onAdError",
            " errorCode $errorCode errorTitle $errorTitle errorDescription $errorDescription"
        )
    }

    override fun onAdReady(vmaxAdSpace: VmaxAdSpace?) {
        // Gives the ad the registered views that are still alive at ready time.
        addObstructionViews(vmaxAdSpace)
        VMaxUtil.printAdMeta(vmaxAdSpace?.vmaxAd?.vmaxAdInfo)
        printLogs(
            4,
            "onAdReady",
            vmaxAdSpace.toString()
        )
    }

    override fun onAdRefresh(vmaxAdSpace: VmaxAdSpace?) {
        printLogs(
            4,
            "onAdRefresh",
            vmaxAdSpace.toString()
        )
    }

    override fun onAdRender(vmaxAdSpace: VmaxAdSpace?) {
        printLogs(
            4, "onAdRender", vmaxAdSpace?.toString()
        )
        // The space is recorded before the destroyed check so that closeCurrentAd can tear it
        // down. When the handler is already cleared, no start is reported.
        updateCurrentPlayingVMaxAdSpace(vmaxAdSpace)
        if (isDestroyed) {
            closeCurrentAd();
            return
        }
        val eventParams: Map<String, Any?> = getAdBreakStartAnalyticsParams()
        // Sends the ad the device's current orientation, and orientations other than portrait or
        // landscape send nothing.
        checkForOrientation()
        adEventListener?.onAdStart(
            VMaxUtil.createAnalyticsMap(
                eventParams,
                vmaxAdSpace?.vmaxAd?.vmaxAdInfo
            )
        )
    }

    private fun checkForOrientation() {
        context.get()?.resources?.configuration?.orientation?.let { orientation ->
            when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    currentPlayingVMaxAdSpace?.vmaxAd?.onOrientationChanged(VmaxAd.RequestedOrientation.PORTRAIT)
                }

                Configuration.ORIENTATION_LANDSCAPE -> {
                    currentPlayingVMaxAdSpace?.vmaxAd?.onOrientationChanged(VmaxAd.RequestedOrientation.LANDSCAPE)
                }
            }
        }
    }

    /*Forwards a click to the currently playing ad
    *
    * */
    fun reportAdClick() {
        currentPlayingVMaxAdSpace?.vmaxAd?.handleAdClick()
    }

    /**
     * The base version reports an empty params map, and subclasses may override it.
     */
    open fun onAdFinished(vmaxAdSpace: VmaxAdSpace?) {
        adEventListener?.onAdEnd(HashMap())
    }

    abstract fun onResume()
    abstract fun onPause()

    abstract fun getAdBreakStartAnalyticsParams(): Map<String, Any?>
    /**
     * isDestroyed is set first so that any later onAdRender closes its ad straight away. The
     * listeners are then dropped, so no further events reach them.
     */
    open fun clear() {
        printLogs(4, "base clear ", isAdBreakRunning().toString())
        isDestroyed = true
        closeCurrentAd()
        adEventListener = null
        mediaAdEventListener = null
        forceCloseAd = false
    }

    open fun closeCurrentAd() {
        printLogs(4, "closeCurrentAd ", currentPlayingVMaxAdSpace?.toString())
        // When this flag is false, only the reference is dropped and the SDK space itself is left
        // untouched.
        if(clearVmaxOnCloseAd) {
            currentPlayingVMaxAdSpace?.removeAdEventListener(this)
            currentPlayingVMaxAdSpace?.pauseAd()
            currentPlayingVMaxAdSpace?.closeAd()
            currentPlayingVMaxAdSpace?.onDestroy()
        }
        currentPlayingVMaxAdSpace = null
    }

    private fun addObstructionViews(vmaxAdSpace: VmaxAdSpace?) {
        // Without an ad there is nothing to attach obstructions to.
        if (vmaxAdSpace == null || vmaxAdSpace.getVmaxAd() == null) {
            return
        }
        val viewList: MutableList<Any> = ArrayList<Any>()
        for (obstructionView in obstructionViews) {
            val obstructionReference = obstructionView?.get()
            if (obstructionReference != null) {
                viewList.add(obstructionReference)
            }
        }
        vmaxAdSpace.getVmaxAd()?.addFriendlyObstructions(viewList)
    }

    interface IAdEventListener {
        fun onAdStart(params: MutableMap<String, Any>)
        fun onAdEnd(params: MutableMap<String, Any>)
        fun onAdClicked(params: MutableMap<String, Any>)
        fun onAdError(error: VmaxError?)
        fun onAdBreakEnd(messagetobeSent: String, adparams: Map<String, Any?>)
        fun onAdBreakStart(map: Map<String, Any?>)
    }

    /**
     * The method name and the extra text are joined into one message under logsTag, and a null
     * extra is printed as "null".
     */
    fun printLogs(logLevel: Int, methodName: String, extraString: String? = "") {
        FCVideoPlayerManager.getInstance().logger.log(logLevel, logsTag, "$methodName $extraString")
    }

    fun updateCurrentPlayingVMaxAdSpace(vmaxAdSpace: VmaxAdSpace?) {
        printLogs(4, "setCurrentPlayingVMaxAdSpace ", vmaxAdSpace?.toString())
        // The apply block is empty, so only null takes the run branch and closes the current ad. A
        // non-null space replaces the old one without closing it.
        vmaxAdSpace?.apply {
        } ?: run {
            closeCurrentAd()
        }
        currentPlayingVMaxAdSpace = vmaxAdSpace
    }
}
