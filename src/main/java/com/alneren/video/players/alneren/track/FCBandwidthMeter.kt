/*
 * Estimates network throughput by listening to data-source transfers and turning each finished
 * timing interval into a weighted bitrate sample. onTransferStart starts the clock when the first
 * counted transfer opens, onBytesTransferred adds up bytes, and onTransferEnd turns the interval
 * into bits per second, feeds it to a sliding median and notifies registered listeners.
 * Overlapping transfers share one set of counters and so one interval. The transfer callbacks and
 * the estimate getter are synchronized on the instance, and getBitrateEstimate returns 0 until
 * enough time or data has been seen.
 */
package com.alneren.video.players.alneren.track

import android.os.Handler
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.Clock
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.SlidingPercentile
import com.alneren.video.FCVideoPlayerManager
import com.google.common.collect.ImmutableList
import kotlin.math.sqrt

class FCBandwidthMeter : BandwidthMeter, TransferListener {
    private val eventDispatcher = BandwidthMeter.EventListener.EventDispatcher()
    /**
     * Weighted sliding window capped at a total weight of 2000. Samples are weighted by the square
     * root of their byte count, so large transfers count more but not in proportion, and the
     * oldest samples drop out once the cap is passed.
     */
    private val slidingPercentile = SlidingPercentile(2000)
    private val clock: Clock = Clock.DEFAULT
    private var lastBitrate: Long = 0
    /**
     * Number of counted transfers now open. Timing restarts only when this goes from 0 to 1, so
     * concurrent downloads are measured as one interval.
     */
    private var activeTransferCount = 0
    private var transferStartTimeMs: Long = 0
    private var bytesTransferred: Long = 0
    private var totalBytesTransferred: Long = 0
    private var totalTransferTimeMs: Long = 0
    /**
     * Median of the sliding window. It stays 0 until the thresholds in onTransferEnd are first
     * reached.
     */
    private var bitrateEstimate: Long = 0


    class Builder {
        companion object
    }


    private fun dispatchBandwidthSample(elapsedMs: Int, bytes: Long, bitrate: Long) {
        // Skips the event only when the interval and the byte count are both zero and the bitrate
        // is unchanged, so no empty duplicate is sent.
        if (elapsedMs != 0 || bytes != 0L || bitrate != lastBitrate) {
            lastBitrate = bitrate
            eventDispatcher.bandwidthSample(elapsedMs, bytes, bitrate)
        }
    }


    override fun addEventListener(
        eventHandler: Handler,
        eventListener: BandwidthMeter.EventListener
    ) {
        Assertions.e(eventHandler)
        Assertions.e(eventListener)
        eventDispatcher.addListener(eventHandler, eventListener)
    }

    @Synchronized
    override fun getBitrateEstimate(): Long {
        return bitrateEstimate
    }

    @Synchronized
    override fun onBytesTransferred(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean,
        bytes: Int
    ) {
        if (!shouldCountTransfer(dataSpec, isNetwork)) {
            return
        }
        bytesTransferred += bytes.toLong()
    }

    @Synchronized
    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        if (!shouldCountTransfer(dataSpec, isNetwork)) {
            return
        }
        Assertions.g(activeTransferCount > 0)
        val nowMs = clock.elapsedRealtime()
        val sampleElapsedTimeMs = (nowMs - transferStartTimeMs).toInt()
        totalTransferTimeMs += sampleElapsedTimeMs.toLong()
        // A zero-length interval would divide by zero, so it adds no sample. Its bytes are not
        // reset and carry into the next interval.
        if (sampleElapsedTimeMs > 0) {
            totalBytesTransferred += bytesTransferred
            // Example: 250,000 bytes over 500 ms gives 250000 * 8000 / 500 = 4,000,000 bits per
            // second, added with weight sqrt(250000) = 500.
            val bitsPerSecond = bytesTransferred * 8000.0f / sampleElapsedTimeMs

            slidingPercentile.addSample(sqrt(bytesTransferred.toDouble()).toInt(), bitsPerSecond)
            // The estimate is published only after 2000 ms of total transfer time or 524288 bytes
            // overall, so a few small early samples cannot set it.
            if (totalTransferTimeMs >= 2000 || totalBytesTransferred >= 524288) {
                bitrateEstimate = slidingPercentile.getPercentile(0.5f).toLong()
            }
            dispatchBandwidthSample(
                sampleElapsedTimeMs,
                bytesTransferred,
                bitrateEstimate
            )
            // Restarting the interval here, with the byte counter cleared, lets a transfer that is
            // still open keep measuring from this point.
            transferStartTimeMs = nowMs
            bytesTransferred = 0
        }
        activeTransferCount--
    }

    override fun onTransferInitializing(
        source: DataSource, dataSpec: DataSpec,
        isNetwork: Boolean
    ) {
    }

    @Synchronized
    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        if (!shouldCountTransfer(dataSpec, isNetwork)) {
            return
        }
        if (activeTransferCount == 0) {
            transferStartTimeMs = clock.elapsedRealtime()
        }
        activeTransferCount++
    }

    override fun removeEventListener(eventListener: BandwidthMeter.EventListener) {
        eventDispatcher.removeListener(eventListener)
    }

    override fun getTransferListener(): TransferListener {
        return this
    }


    companion object {

        private var initialBitrate: Long = FCVideoPlayerManager.getInstance().config.initialBitrate

        private val defaultBitrateLadder: ImmutableList<Long> = ImmutableList.of(
            4800000L,
            3100000L,
            2100000L,
            FCVideoPlayerManager.getInstance().config.defaultBitrate,
            800000L
        )

        private val lowBitrateLadder: ImmutableList<Long> = ImmutableList.of(
            1500000L,
            1000000L,
            730000L,
            initialBitrate,
            170000L
        )

        private val mediumBitrateLadder: ImmutableList<Long> = ImmutableList.of(
            2200000L,
            1400000L,
            1100000L,
            910000L,
            initialBitrate,
        )

        private val highBitrateLadder: ImmutableList<Long> = ImmutableList.of(
            3000000L,
            1900000L,
            1400000L,
            1000000L,
            initialBitrate,
        )

        private val ultraBitrateLadder: ImmutableList<Long> = ImmutableList.of(
            6000000L,
            4100000L,
            3200000L,
            1800000L,
            initialBitrate,
        )

        private val sdBitrateLadder: ImmutableList<Long> = ImmutableList.of(
            2800000L,
            2400000L,
            1600000L,
            1100000L,
            initialBitrate,
        )

        // Only network transfers without flag 8 set are counted.
        private fun shouldCountTransfer(dataSpec: DataSpec, isNetwork: Boolean): Boolean {
            return isNetwork && !dataSpec.isFlagSet(8)
        }
    }
}
