/*
 * Wraps an Android CountDownTimer so a countdown can be paused and resumed. Each tick records the
 * absolute finish time, pause turns that into the milliseconds left, and resume runs a fresh timer
 * for that remainder. That fresh timer forwards to the same tick and finish handlers. The caller
 * starts the first countdown with start(), since the constructor does not.
 */
package com.dorvero.adsinsertionhelper

import android.os.CountDownTimer
import android.os.SystemClock

class VmaxBreakUtilTimer(millisInFuture: Long, private val onFinishCallback: () -> Unit) : CountDownTimer(millisInFuture, 1000) { // Countdown interval: 1 second
    private var isPaused = false

    /**
     * Elapsed-realtime instant at which the countdown is due to end; it stays zero until the first
     * tick or a resume sets it.
     */
    private var finishAt = 0L
    private var remainingMillis = millisInFuture
    private var resumedTimer: CountDownTimer? = null

    override fun onTick(millisUntilFinished: Long) {
        // Handle tick if needed
        finishAt = SystemClock.elapsedRealtime() + millisUntilFinished
    }

    override fun onFinish() {
        onFinishCallback.invoke()
    }

    /** Cancels the countdown, also one that resume() continued. */
    fun stop() {
        cancel()
        resumedTimer?.cancel()
    }

    fun pause() {
        if (!isPaused) {
            cancel()
            resumedTimer?.cancel()
            // If finishAt is 12000 ms past now, remainingMillis becomes 12000. If no tick has set
            // finishAt yet, the earlier remainder is kept. coerceAtLeast keeps the value from
            // going negative when the finish time has already passed.
            if (finishAt > 0) remainingMillis = (finishAt - SystemClock.elapsedRealtime()).coerceAtLeast(0)
            isPaused = true
        }
    }

    fun resume() {
        if (isPaused) {
            // Continues from the time left when paused, not from the full millisInFuture.
            finishAt = SystemClock.elapsedRealtime() + remainingMillis
            // After a resume only this replacement timer runs, and its ticks go through the outer
            // onTick so finishAt stays current for a later pause.
            resumedTimer = object : CountDownTimer(remainingMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    this@VmaxBreakUtilTimer.onTick(millisUntilFinished)
                }

                override fun onFinish() {
                    this@VmaxBreakUtilTimer.onFinish()
                }
            }.start()
            isPaused = false
        }
    }
}
