/*
 * Builds media3 ExoPlayer instances, track handlers and track selection listeners, creating new
 * ones or handing out the shared ones held by ExoPlayerSingleton depending on
 * playerConfig.playerInstanceType. playerConfig is read again on every call rather than cached, so
 * a changed instance type takes effect on the next call. A new player is assembled from a load
 * control built from the caller's buffer limits, a bandwidth meter seeded from the config's
 * initial bitrates, the track handler's selector and a renderers factory with decoder fallback.
 * Callers normally get a track handler from createTrackHandler first and pass it into
 * createOrGetPlayer, since the player takes its track selector from it.
 */
package com.alneren.video.players.alneren

import android.content.Context
import android.os.Looper
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.logs.ILogger
import com.alneren.video.players.alneren.track.ExoTrackHandler
import com.alneren.video.players.alneren.track.FCAdaptiveTrackSelection
import com.alneren.video.players.alneren.track.FCTrackSelectionListener

/**
 * The opt-in covers the media3 builder and allocator APIs marked unstable that are used below.
 */
@OptIn(UnstableApi::class)
object ExoPlayerFactory {
    /**
     * Initialised when the object is first touched, so FCVideoPlayerManager must already be usable
     * by then.
     */
    val logger: ILogger = FCVideoPlayerManager.getInstance().getLogger()

    private fun createBandwidthMeter(context: Context): DefaultBandwidthMeter =
        DefaultBandwidthMeter.Builder(context.applicationContext).apply {
            val initialEstimateWifi: Long = FCVideoPlayerManager.getInstance().playerConfig.initialBitRateWIFI
            val initialEstimate4G = FCVideoPlayerManager.getInstance().playerConfig.initialBitRate4G

            // Seeds every index from 0 to 10: index 2 gets the initialBitRateWIFI value and every
            // other index gets initialBitRate4G.
            for (i in 0..10) {
                if (i == 2) {
                    setInitialBitrateEstimate(i, initialEstimateWifi)
                } else {
                    setInitialBitrateEstimate(i, initialEstimate4G)
                }
            }
        }.build()


    /**
     * The builder rejects a minBufferMs below the fixed 1500 ms playback-start threshold, or a
     * maxBufferMs below minBufferMs; with size thresholds not prioritised, loading can stop at the
     * default byte target before minBufferMs is buffered.
     */
    private fun createLoadControl(minBufferMs: Int, maxBufferMs: Int) = DefaultLoadControl.Builder()
        .setAllocator(DefaultAllocator(true, 64 * 1024))
        .setBufferDurationsMs(
            minBufferMs,
            maxBufferMs,
            1500,
            DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
        )
        .setTargetBufferBytes(DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES)
        .setPrioritizeTimeOverSizeThresholds(false)
        .build()


    fun createOrGetPlayer(
        context: Context,
        minBufferMs: Int,
        maxBufferMs: Int,
        exoTrackHandler: ExoTrackHandler
    ): ExoPlayer = when (FCVideoPlayerManager.getInstance().playerConfig.playerInstanceType) {
        // In singleton mode the buffer limits and track handler only matter on the very first
        // call, because the player is then reused.
        PlayerInstanceType.SINGLETON -> ExoPlayerSingleton.getOrCreatePlayer(
            context = context,
            minBufferMs = minBufferMs,
            maxBufferMs = maxBufferMs,
            exoTrackHandler = exoTrackHandler
        )

        else -> createPlayer(
            context = context,
            minBufferMs = minBufferMs,
            maxBufferMs = maxBufferMs,
            exoTrackHandler = exoTrackHandler
        )
    }

    /**
     * Always builds a fresh player bound to the main looper, so it must be used from the main
     * thread; decoder fallback lets it try another decoder when the first one fails to initialise.
     */
    fun createPlayer(context: Context, minBufferMs: Int, maxBufferMs: Int, exoTrackHandler: ExoTrackHandler): ExoPlayer =
        ExoPlayer.Builder(context)
            .setLoadControl(createLoadControl(minBufferMs, maxBufferMs))
            .setLooper(Looper.getMainLooper())
            .setTrackSelector(exoTrackHandler.getTrackSelector())
            .setBandwidthMeter(createBandwidthMeter(context))
            .setRenderersFactory(
                DefaultRenderersFactory(context)
                    .setEnableDecoderFallback(true)
            )
            .build()
            .apply {
                // Normal speed and pitch, with video scaled to fit its surface.
                playbackParameters = PlaybackParameters(1f, 1f)
                setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            }


    /**
     * In singleton mode the listener passed on the first call is the one kept by the shared
     * handler.
     */
    fun createTrackHandler(context: Context, trackChangeListener: FCAdaptiveTrackSelection.ITrackChangeListener): ExoTrackHandler =
        if (FCVideoPlayerManager.getInstance().playerConfig.playerInstanceType == PlayerInstanceType.SINGLETON) {
            ExoPlayerSingleton.getOrCreateTrackHandler(context, trackChangeListener)
        } else {
            ExoTrackHandler(context, trackChangeListener, FCVideoPlayerManager.getInstance().playerConfig, logger)
        }


    /**
     * Singleton mode shares one listener instance, other modes get a new listener on each call.
     */
    fun createTrackSelectionListener(): FCTrackSelectionListener =
        if (FCVideoPlayerManager.getInstance().playerConfig.playerInstanceType == PlayerInstanceType.SINGLETON) {
            ExoPlayerSingleton.getTrackSelectionListener()
        } else {
            FCTrackSelectionListener()
        }
}
