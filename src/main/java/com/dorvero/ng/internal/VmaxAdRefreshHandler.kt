/*
 * Drives periodic refresh for one ad space with a countdown timer. When the timer finishes, a
 * VmaxRefreshableAd that agrees to process gets a new adspot request through VmaxManager;
 * otherwise the space is told its load failed. Pause and stop save the remaining time, and resume
 * and start restart the timer from that saved value.
 */
package com.dorvero.ng.internal

import com.dorvero.ng.core.VmaxAdSpace
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.interfaces.VmaxRefreshableAd
import com.dorvero.ng.request.VmaxRequest
import com.dorvero.ng.utilities.VmaxLogger.Companion.showDebugLog

class VmaxAdRefreshHandler(refreshInterval: Int, adSpace: VmaxAdSpace) {
    private val adSpace: VmaxAdSpace
    private var countdownTimer: VmaxCountdownTimerHandler? = null
    private var refreshInterval = 0
    private var timeLeft: Int? = 0

    init {
        // Intervals below 30 are raised to 30, so 10 becomes 30 and 45 stays 45.
        this.refreshInterval = if (refreshInterval < 30) 30 else refreshInterval
        this.adSpace = adSpace
        // The first start runs a full interval, because timeLeft only changes when the timer is
        // stopped.
        timeLeft = this.refreshInterval
        countdownTimer = VmaxCountdownTimerHandler(this.refreshInterval)
        countdownTimer?.setCountdownTimerListener(object : IRefreshTimerListener {
            override fun onTimerFinish() {
                // If the ad space's ad is not a VmaxRefreshableAd, the finish event is ignored and
                // no request or failure is issued.
                if (adSpace.vmaxAd is VmaxRefreshableAd) {
                    val vmaxRefreshableAd = adSpace.vmaxAd as VmaxRefreshableAd
                    if (vmaxRefreshableAd.shouldProcessRequest()) {
                        makeAdRequest()
                    } else {
                        showDebugLog("Not allowed to refresh. Starting another refresh cycle")
                        // Both arguments are null, so the space receives a failure without an ad
                        // or error object.
                        adSpace.onLoadFailure(null, null)
                    }
                }
            }
        })
    }

    private fun makeAdRequest() {
        val vmaxAdspotRequest: VmaxRequest? =
            VmaxManager.getInstance()!!.createAdspotRequestBuilder().addAdSpace(adSpace).build()
        VmaxManager.getInstance()!!.process(vmaxAdspotRequest!!)
    }

    private fun startCountdownTimer() {
        // Start and resume share this path, so start after a stop continues from the saved
        // remaining time rather than the full interval; for example, stopping with 12 left and
        // starting again counts down from 12.
        countdownTimer!!.setRemainingTime(timeLeft!!)
        countdownTimer!!.start()
    }

    private fun stopCountdownTimer() {
        // The remaining time is read before stopping so the next start can resume from it.
        timeLeft = countdownTimer!!.getRemainingTime()
        showDebugLog("Remaining time : $timeLeft")
        countdownTimer!!.stop()
    }

    fun pauseAdRefreshTimer() {
        showDebugLog("Ad refresh paused")
        stopCountdownTimer()
    }

    fun resumeAdRefreshTimer() {
        showDebugLog("Ad refresh resumed")
        startCountdownTimer()
    }

    fun startAdRefreshTimer() {
        showDebugLog("Ad refresh started")
        startCountdownTimer()
    }

    fun stopAdRefreshTimer() {
        showDebugLog("Ad refresh stopped")
        stopCountdownTimer()
    }

    interface IRefreshTimerListener {
        fun onTimerFinish()
    }
}
