/*
 * Counts down refreshTime seconds with a CountDownTimer that ticks each second, and calls the
 * listener's onTimerFinish at the end. Each tick saves the remaining milliseconds. A start() after
 * stop() therefore builds a new timer from where the last tick left off, not from the full period.
 */
package com.dorvero.ng.internal

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper

import com.dorvero.ng.utilities.VmaxLogger

class VmaxRefreshTimer(private val refreshTime: Int, private var listener: VmaxAdRefreshHandler.IRefreshTimerListener) {

    private var timer: CountDownTimer? = null

    private var milliLeft: Long? = 0

    private var shouldCancel = false


    init {
        // Converts seconds to milliseconds, so a refreshTime of 30 gives 30000.
        milliLeft = refreshTime * 1000L
    }

    fun start() {
        shouldCancel = false
        timer = object : CountDownTimer(milliLeft!!, 1000) {
            override fun onFinish() {
                VmaxLogger.showDebugLog("WHY HERE ????? ")
                listener?.onTimerFinish()
            }

            override fun onTick(millisUntilFinished: Long) {
                milliLeft = millisUntilFinished
                VmaxLogger.showDebugLog("milliLeft $milliLeft :: $shouldCancel")
                // Handles a tick that runs after stop() was requested by posting the cancel to the
                // main looper.
                if (shouldCancel) {
                    // Cancel on the main thread once a stop has been requested
                    Handler(Looper.getMainLooper()).post {
                        cancel()
                        shouldCancel = true
                    }
                }
            }
        }
        timer?.start()

    }

    /**
     * Cancels the running timer at once; the remaining time is kept for the next start().
     */
    fun stop() {
        VmaxLogger.showDebugLog("stop() TIMER :: $timer")
        shouldCancel = true
        timer?.cancel()
        timer = null
    }
}
