package com.dorvero.adsinsertionhelper

import android.os.CountDownTimer

/**
 * The tick interval is one second. Only onFinish carries behaviour.
 */
class VmaxBreakUtilTimer(millisInFuture: Long, private val onFinishCallback: () -> Unit) : CountDownTimer(millisInFuture, 1000) { // Countdown interval: 1 second
    /**
     * Starts false, so resume() before any pause() does nothing.
     */
    private var isPaused = false

    override fun onTick(millisUntilFinished: Long) {
        // Handle tick if needed
    }

    override fun onFinish() {
        onFinishCallback.invoke()
    }

    fun pause() {
        // The guard makes repeated pause() calls harmless.
        if (!isPaused) {
            cancel()
            isPaused = true
        }
    }

    fun resume() {
        if (isPaused) {
            // CountDownTimer.start() restarts from the full millisInFuture given at construction,
            // not from the time left when paused.
            start()
            isPaused = false
        }
    }
}
