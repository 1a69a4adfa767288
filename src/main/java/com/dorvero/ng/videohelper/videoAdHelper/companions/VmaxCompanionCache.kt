/*
 * Loads one VAST companion's HTML through a display ad helper and passes the prepare outcome to a
 * companion event listener. It also sends the companion's click and creativeView tracking URLs.
 * The companion must be set before cache runs. cache builds the helper, registers this object as
 * its asset listener and calls prepare, and the result returns through onPrepared or
 * onPrepareFailed. getAdView reads the helper's view, so it needs cache to have run first. Tracker
 * requests are sent as one POST per URL, and their results are only logged.
 */
package com.dorvero.ng.videohelper.videoAdHelper.companions

import android.content.Context
import android.view.ViewGroup
import com.dorvero.ng.enums.VmaxHttpMethod
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.interfaces.VmaxCompanionEventListener
import com.dorvero.ng.interfaces.VmaxHttpClientStatusListener
import com.dorvero.ng.internal.VmaxAdHelperFactory
import com.dorvero.ng.network.VmaxHttpClientController
import com.dorvero.ng.network.VmaxHttpClientModel
import com.dorvero.ng.utilities.VmaxLogger
import com.dorvero.ng.vasthelper.model.Companion

class VmaxCompanionCache(private val context: Context) : VmaxAdHelperListener {
    private var vmaxDisplayAdHelper: VmaxAdHelper? = null
    var companion: Companion? = null
    private var companionListener: VmaxCompanionEventListener? = null
    private var isCompanionReady: Boolean = false

    fun cache(companionListener: VmaxCompanionEventListener?) {
        this.companionListener = companionListener

        val vmaxDisplayAdHelper =
            VmaxAdHelperFactory.getAdHelper(VmaxAdHelper.VmaxAdHelperType.DISPLAY)
        this.vmaxDisplayAdHelper = vmaxDisplayAdHelper

        // The listener is registered before prepare so the prepare callbacks reach this object;
        // the first !! throws if the factory returns no helper.
        vmaxDisplayAdHelper!!.setVmaxAdAssetListener(this)
        // Throws if companion was not set before this call.
        vmaxDisplayAdHelper.prepare(context, companion!!.hTMLResource)
    }

    fun getAdView(): ViewGroup? {
        // Throws a NullPointerException if cache has not been called yet.
        return vmaxDisplayAdHelper!!.adAssetView
    }

    val width: Int
        get() {
            // Returns -1 when the companion or its width is null or the conversion throws.
            try {
                return companion!!.width!!.toInt()
            } catch (e: Exception) {
                return -1
            }
        }

    val height: Int
        get() {
            // Uses the same -1 fallback as width.
            try {
                return companion!!.height!!.toInt()
            } catch (e: Exception) {
                return -1
            }
        }

    /**
     * Marks the companion ready first, then forwards success to the listener if one was given.
     */
    override fun onPrepared() {
        this.isCompanionReady = true
        if (companionListener != null) companionListener!!.onPrepared()
    }

    /**
     * Clears the ready flag and forwards the failure without passing the error on.
     */
    override fun onPrepareFailed(error: VmaxError?) {
        this.isCompanionReady = false
        if (companionListener != null) companionListener!!.onPrepareFailed()
    }

    /**
     * This class ignores render, click and close events from the display helper.
     */
    override fun onRendered() {}

    override fun onRenderFailed(error: VmaxError?) {}

    override fun onClicked() {}

    override fun onClosed() {}

    /**
     * Sends one POST request for each click tracking URL, and returns early when the list is null
     * or empty.
     */
    fun notifyClickTrackers() {
        try {
            if (companion!!.companionClickTracking == null || companion!!.companionClickTracking!!.isEmpty()) return

            // All URLs are collected before any request, so a null tracking URL throws before
            // anything is sent, and the catch then ends the method.
            val urlList = ArrayList<String>()
            for (clickTracking in companion!!.companionClickTracking!!) urlList.add(
                clickTracking.trackingUrl!!
            )

            for (url in urlList) {
                val vmaxHttpClientModel = VmaxHttpClientModel(
                    url, null,
                    VmaxHttpMethod.POST
                )
                // Each request's outcome is only logged and does not reach any listener.
                VmaxHttpClientController(
                    vmaxHttpClientModel,
                    object : VmaxHttpClientStatusListener {
                        override fun onSuccess(
                            response: String?,
                            header: HashMap<String, String>?
                        ) {
                            VmaxLogger.showDebugLog("Companion clickTracker success")
                        }

                        override fun onFailure(error: VmaxError?) {
                            VmaxLogger.showDebugLog("Companion clickTracker failure")
                        }
                    }).request()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Sends one POST request for each tracking event named creativeView, ignoring case, so
     * "CREATIVEVIEW" matches and "start" is skipped.
     */
    fun notifyCreativeViewTrackers() {
        try {
            if (companion!!.trackingEvents == null || companion!!.trackingEvents!!.isEmpty()) return

            val urlList = ArrayList<String>()
            for (`object` in companion!!.trackingEvents) {
                if (`object`.event.equals("creativeView", ignoreCase = true))
                    urlList.add(`object`.trackingUrl)
            }

            for (url in urlList) {
                val vmaxHttpClientModel = VmaxHttpClientModel(
                    url, null,
                    VmaxHttpMethod.POST
                )
                VmaxHttpClientController(
                    vmaxHttpClientModel,
                    object : VmaxHttpClientStatusListener {
                        override fun onSuccess(response: String?, header: HashMap<String, String>?) {
                            VmaxLogger.showDebugLog("Companion creativeView success")
                        }

                        override fun onFailure(error: VmaxError?) {
                            VmaxLogger.showDebugLog("Companion creativeView failure")
                        }
                    }).request()
            }
        } catch (e: Exception) {
        }
    }
}
