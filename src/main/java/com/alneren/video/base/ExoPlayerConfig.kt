/*
 * Holds tuning values for an ExoPlayer-based player: startup bitrates for different contexts, ad
 * load timeouts, live-edge offsets, buffer sizes and durations, adaptive quality thresholds,
 * progress interval and instance mode. Every field is a mutable var with a default, so a config
 * can be built from named arguments, adjusted afterwards and passed between components as a
 * Parcelable.
 */
package com.alneren.video.base

import android.os.Parcelable
import com.alneren.video.players.alneren.PlayerInstanceType
import kotlinx.parcelize.Parcelize

@Parcelize
data class ExoPlayerConfig(
    var configId: String = "DEFAULT", // Fallback
    var initialBitRate4G: Long     = 60000L,
    var initialBitRateWIFI: Long   = 100000L,
    var initialBitRateReels: Long  = 400000L,
    var maxBitRatePreRollAds: Long = 80000L,

    var vastLoadTimeout: Int                    = 2000,
    var adMediaLoadTimeout: Int                 = 5000,
    var minOffsetToLiveEdge: Int                = 0,
    var maxOffsetToLiveEdge: Int                = 0,

    var minBufferMs: Int                        = 50_000,
    var maxBufferMs: Int                        = 50_000,
    var bufferForPlaybackMs: Int                = 1_500,
    var bufferForPlaybackAfterRebufferMs: Int   = 5_000,
    var targetBufferBytes: Int                  = -1,
    var minDurationForQualityIncreaseMs: Int    = 16_000,
    var maxDurationForQualityDecreaseMs: Int    = 16_000,
    var minDurationToRetainAfterDiscardMs: Int  = 25_000,
    var bandwidthFraction: Float                = 0.7f,
    var bufferedFractionToLiveEdgeForQualityIncrease: Float = 0.75f,
    var progressUpdateInterval: Float           = 1500f,
    var playerInstanceType: PlayerInstanceType = PlayerInstanceType.MULTIPLE_INSTANCE
) : Parcelable {

    /**
     * Returns 0 because no field holds a file descriptor, the only case this Parcelable bitmask
     * flags.
     */
    override fun describeContents(): Int = 0
}
