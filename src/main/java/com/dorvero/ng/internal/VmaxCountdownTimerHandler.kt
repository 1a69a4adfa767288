/*
 * Counts down refreshInterval seconds on a Handler, ticking once per second. start records the
 * start time and schedules the first tick a second later. Each tick recomputes the remaining time
 * from elapsed real time, reschedules itself while time remains, and otherwise calls
 * onTimerFinish. stop removes pending ticks, and the finish callback fires at most once per
 * instance because its flag is never cleared.
 */
package com.dorvero.ng.internal

import android.os.Handler
import android.os.SystemClock

class VmaxCountdownTimerHandler(
    private var refreshInterval: Int
) {
    private var startTime: Long = 0
    /**
     * Held in milliseconds; getRemainingTime truncates to whole seconds, so 4700 ms reads as 4.
     */
    private var remainingTime: Long = (refreshInterval * 1000).toLong()
    private var listener: VmaxAdRefreshHandler.IRefreshTimerListener? = null
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so ticks run on that
     * thread.
     */
    private val mHandler = Handler()
    private var isTimerFinishOnce: Boolean? = false

    fun getRemainingTime(): Int {
        return (remainingTime / 1000).toInt()
    }

    fun setCountdownTimerListener(listener: VmaxAdRefreshHandler.IRefreshTimerListener) {
        this.listener = listener
    }

    /**
     * Only the interval changes; remainingTime is recomputed from it at the next tick, still
     * measured from the last start().
     */
    fun setRemainingTime(refreshInterval: Int) {
        this.refreshInterval = refreshInterval
    }

    fun start() {
        synchronized(mUpdateTimeTask) {
            startTime = SystemClock.elapsedRealtime()
            mHandler.postDelayed(mUpdateTimeTask, 1000)
        }
    }

    fun stop() {
        synchronized(mUpdateTimeTask) {
            mHandler.removeCallbacks(mUpdateTimeTask)
        }
    }

    private val mUpdateTimeTask = object : Runnable {
        override fun run() {
            synchronized(this) {
                val millis = SystemClock.elapsedRealtime() - startTime
                // With a 30 s interval and 12500 ms elapsed this gives 17500 ms, so another tick
                // is posted.
                remainingTime = refreshInterval * 1000 - millis
                if (remainingTime > 0) {
                    mHandler.postDelayed(this, 1000)
                } else {
                    if (isTimerFinishOnce == false) {
                        isTimerFinishOnce = true
                        mHandler.removeCallbacks(this)
                        listener?.onTimerFinish()
                    }
                }
            }
        }
    }

}
