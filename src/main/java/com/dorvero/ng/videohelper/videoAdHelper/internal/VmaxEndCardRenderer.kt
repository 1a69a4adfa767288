/*
 * Loads end-card markup through a display ad helper, shows it in a container, closes it after a
 * delay and sends creative-view tracking requests. prepareEndCard starts the load, and this class
 * receives the helper's callbacks as its listener. If showEndCard arrives before onPrepared, the
 * container is stored and the card is shown once preparation finishes; otherwise onPrepared
 * reports onReady. Showing a ready card reads the end-card listener and the creative-view URL list
 * with !!, so both must be set before that point.
 */
package com.dorvero.ng.videohelper.videoAdHelper.internal

import android.content.Context
import android.os.CountDownTimer
import android.view.ViewGroup

import com.dorvero.ng.enums.VmaxHttpMethod
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.interfaces.VmaxAdHelper
import com.dorvero.ng.interfaces.VmaxAdHelperListener
import com.dorvero.ng.interfaces.VmaxHttpClientStatusListener
import com.dorvero.ng.internal.VmaxAdHelperFactory
import com.dorvero.ng.network.VmaxHttpClientController
import com.dorvero.ng.network.VmaxHttpClientModel
import com.dorvero.ng.utilities.VmaxLogger

internal class VmaxEndCardRenderer(private val context: Context, private val adMarkup: String?) : VmaxAdHelperListener {

    /**
     * Records a show request made before preparation finished, so that onPrepared can show the
     * card straight away.
     */
    private var shouldShowEndcard = false
    private var isEndCardReady = false
    private var vmaxDisplayAdHelper: VmaxAdHelper? = null
    private var endcardContainer: ViewGroup? = null
    private var mVideoFetchTimer: CountDownTimer? = null
    /**
     * The delay is in seconds; the timer multiplies it by 1000, so the default of 5 becomes 5000
     * ms.
     */
    private var closeDelay = 5
    private var endcardListener: VmaxEndcardListener? = null
    private var creativeViewUrls: ArrayList<String>? = null

    private fun startEndCardCloseTimer() {
        // Ticks each second but does no work on a tick; only onFinish matters.
        mVideoFetchTimer = object : CountDownTimer((closeDelay * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                try {
                    VmaxLogger.showDebugLog("Closing End Card");
                    // With no stored container the timer finishes silently, and neither onComplete
                    // nor onClose is sent.
                    endcardContainer?.let {
                        it.removeAllViews()
                        if (endcardListener != null) {
                            // An automatic close reports onComplete then onClose, while a close
                            // from the display helper (onClosed) reports onSkip then onClose.
                            endcardListener!!.onComplete() // post complete event on automatic close
                            endcardListener!!.onClose()
                        }
                    }
                }
                catch (ignored: Exception) {}
            }
        }.start()
    }

    override fun onPrepared() {
        isEndCardReady = true
        if (shouldShowEndcard) {
            showEndCard(endcardContainer)
        }
        else {
            endcardListener?.onReady()
        }
    }

    override fun onPrepareFailed(error: VmaxError?) {
        endcardListener?.onError()
    }

    override fun onClicked() {
        endcardListener?.onClick()
    }

    override fun onClosed() {
        // Cancelling the timer here stops it from later sending a second onComplete/onClose after
        // a user close.
        mVideoFetchTimer?.cancel()
        endcardContainer?.removeAllViews()
        endcardListener?.onSkip()
        endcardListener?.onClose()
    }

    override fun onRendered() {
    }

    override fun onRenderFailed(error: VmaxError?) {
    }

    /**
     * Sends one POST with no body per creative-view URL, in list order; results are only logged,
     * and failures are neither retried nor reported.
     */
    private fun fireCreativeViewUrl() {
        for (url in creativeViewUrls!!) {
            VmaxLogger.showDebugLog("Endcard creativeView Url :: $url")
            val model = VmaxHttpClientModel(url, null, VmaxHttpMethod.POST)
            val clientController = VmaxHttpClientController(model, object : VmaxHttpClientStatusListener {
                override fun onSuccess(response: String?, headerFields: HashMap<String, String>?) {
                    VmaxLogger.showDebugLog("Companion creativeView success")
                }

                override fun onFailure(error: VmaxError?) {
                    VmaxLogger.showDebugLog("Companion creativeView failure")
                }
            })
            clientController.request()
        }
    }

    fun prepareEndCard() {
        vmaxDisplayAdHelper = VmaxAdHelperFactory.getAdHelper(VmaxAdHelper.VmaxAdHelperType.DISPLAY)
        vmaxDisplayAdHelper!!.setVmaxAdAssetListener(this)
        vmaxDisplayAdHelper!!.prepare(context, adMarkup)
    }

    fun setEndCardCreativeViewUrls( creativeViewUrls: ArrayList<String> ) {
        this.creativeViewUrls = creativeViewUrls
    }

    fun setCloseDelay(closeDelay: Int) {
        this.closeDelay = closeDelay
    }

    fun setEndCardListener(endcardListener: VmaxEndcardListener?) {
        this.endcardListener = endcardListener
    }

    fun showEndCard(vmaxAdContainer: ViewGroup?) {
        endcardContainer = vmaxAdContainer
        // If the card is not ready, the container is kept for onPrepared; a null container still
        // sets the flag, and the later show then does nothing.
        if (!isEndCardReady) {
            shouldShowEndcard = true
        }
        else if (vmaxAdContainer != null) {
            // Rendering, the onRender event, the close timer and the tracking requests all happen
            // only for a ready card with a non-null container.
            vmaxDisplayAdHelper?.show(vmaxAdContainer, -1)
            endcardListener!!.onRender()
            startEndCardCloseTimer()
            fireCreativeViewUrl()
        }
    }

    interface VmaxEndcardListener {
        fun onReady()
        fun onRender()
        fun onClose()
        fun onSkip()
        fun onComplete()
        fun onClick()
        fun onError()
    }
}
