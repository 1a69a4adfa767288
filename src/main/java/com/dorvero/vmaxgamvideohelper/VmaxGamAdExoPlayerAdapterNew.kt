/*
 * Bridges IMA's VideoAdPlayer calls to ExoPlayer. loadAd records the media and, unless preparation
 * is deferred, prepare builds a fresh player bound to the PlayerView. playAd starts that player
 * and notifies IMA's callbacks, and a main-looper handler then sends them progress every POLL_MS
 * until pause, stop, end or release. exoPlayer holds the most recently built player, and an older
 * one keeps its listener until its ad ends. release stops the polling and frees the current
 * player.
 */
package com.dorvero.vmaxgamvideohelper

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.dorvero.ng.core.VmaxManager
import com.dorvero.ng.enums.CacheMode
import com.dorvero.ng.error.VmaxError
import com.dorvero.ng.error.VmaxMediationError
import com.dorvero.ng.utilities.VmaxLogger
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate

/**
 * Plays IMA's ad media in an ExoPlayer shown in the given PlayerView. With full caching the media is
 * prepared as soon as IMA loads it; with markup caching only once cacheMediaIfNotCached is called.
 * The first ready state is reported as prepared; a player error before it as a preparation failure,
 * after it as a rendition failure.
 */
class VmaxGamAdExoPlayerAdapterNew(
    private val context: Context,
    private val playerView: PlayerView,
    private val audioManager: AudioManager
) : VideoAdPlayer {
    private var exoPlayer: ExoPlayer? = null
    /**
     * Any mode other than markup caching, null included, prepares at load time.
     */
    private var cacheMode: CacheMode? = CacheMode.FULL_CACHING
    private var mediaStatusListener: MediaStatusListener? = null
    private val callbacks = ArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
    private var loadedAdMediaInfo: AdMediaInfo? = null
    private var playedAdMediaInfo: AdMediaInfo? = null
    /**
     * Set on the first ready state of any player this adapter builds and never cleared. For later
     * players, ready states go unreported and errors count as rendition failures.
     */
    private var isPrepared = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * While false, currentPosition and duration report -1 whatever the player holds.
     */
    var adStarted = false
    /** While true, loads are ignored: the helper already reported the timeout. */
    var isPreparationTimedOut = false

    private val progressPoll = object : Runnable {
        override fun run() {
            // Stops rescheduling while no media has been loaded; progress is always for the last
            // loaded media.
            val info = loadedAdMediaInfo ?: return
            callbacks.forEach { it.onAdProgress(info, adProgress) }
            handler.postDelayed(this, POLL_MS)
        }
    }

    interface MediaStatusListener {
        fun onPrepared()
        fun onRenditionFailed(vmaxError: VmaxError)
        fun onPreparationFailed(vmaxError: VmaxError)
    }

    fun setCacheMode(cacheMode: CacheMode?) {
        this.cacheMode = cacheMode
    }

    /** The platform picks the ad player's decoders itself. */
    fun setSecureDecoder(secureDecoder: Boolean) {}

    fun setVmaxAdMediaStatusListener(listener: MediaStatusListener) {
        mediaStatusListener = listener
    }

    /** Prepares the loaded media when markup caching deferred it. */
    fun cacheMediaIfNotCached() {
        // exoPlayer is null before any prepare and after release, so a call after release builds a
        // new player for the last loaded media.
        if (exoPlayer == null) loadedAdMediaInfo?.let { prepare(it) }
    }

    val currentPosition: Long
        get() = if (adStarted) exoPlayer?.currentPosition ?: -1 else -1

    /**
     * C.TIME_UNSET, the state before the media's length is known, is reported as -1 too.
     */
    val duration: Long
        get() = if (adStarted) exoPlayer?.duration?.takeIf { it != C.TIME_UNSET } ?: -1 else -1

    /**
     * Unlike duration, this does not wait for adStarted, so progress is real as soon as the player
     * knows the length.
     */
    override fun getAdProgress(): VideoProgressUpdate {
        val player = exoPlayer ?: return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        if (player.duration == C.TIME_UNSET) return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        return VideoProgressUpdate(player.currentPosition, player.duration)
    }

    /**
     * Percent of the music stream's maximum, using integer division: 7 of 15 gives 46. A maximum
     * of 0 is treated as 1 to avoid dividing by zero.
     */
    override fun getVolume(): Int =
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)

    override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.add(callback)
    }

    override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.remove(callback)
    }

    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
        // Loads after a timeout are dropped entirely, so the previously loaded media stays
        // current.
        if (isPreparationTimedOut) return
        loadedAdMediaInfo = adMediaInfo
        if (cacheMode != CacheMode.MARKUP_CACHING) prepare(adMediaInfo)
    }

    private fun prepare(adMediaInfo: AdMediaInfo) {
        VmaxLogger.showDebugLog("VmaxGamAdExoPlayerAdapterNew :: preparing ${adMediaInfo.url}")
        val player = ExoPlayer.Builder(context).build()
        exoPlayer = player
        playerView.useController = false
        playerView.player = player
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_READY && !isPrepared) {
                    isPrepared = true
                    mediaStatusListener?.onPrepared()
                } else if (state == Player.STATE_ENDED) {
                    handler.removeCallbacks(progressPoll)
                    callbacks.forEach { it.onEnded(adMediaInfo) }
                    // A player superseded by the next (preloaded) ad is released once its ad ends.
                    if (player !== exoPlayer) handler.post { player.release() }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                callbacks.forEach { it.onError(adMediaInfo) }
                // Both failure kinds carry code 6005, with ExoPlayer's error code name as the
                // description.
                val vmaxError = VmaxMediationError(6005, error.errorCodeName)
                if (isPrepared) mediaStatusListener?.onRenditionFailed(vmaxError) else mediaStatusListener?.onPreparationFailed(vmaxError)
            }
        })
        player.setMediaItem(MediaItem.fromUri(adMediaInfo.url))
        player.playWhenReady = false
        player.prepare()
    }

    override fun playAd(adMediaInfo: AdMediaInfo) {
        // With no player yet, as under markup caching before cacheMediaIfNotCached, play is
        // ignored and no callback fires.
        val player = exoPlayer ?: return
        // The mute state is applied on every play; with no manager or no mute flag, the volume is
        // left unchanged.
        VmaxManager.getInstance()?.isAppMuted?.let { player.volume = if (it) 0f else 1f }
        player.play()
        // The first play of a media reports onPlay, and playing the same media again reports
        // onResume. playedAdMediaInfo starts null, so the very first call reports onPlay.
        if (adMediaInfo != playedAdMediaInfo) callbacks.forEach { it.onPlay(adMediaInfo) } else callbacks.forEach { it.onResume(adMediaInfo) }
        playedAdMediaInfo = adMediaInfo
        adStarted = true
        // Removing the poll before posting keeps a single polling chain even when playAd is called
        // repeatedly.
        handler.removeCallbacks(progressPoll)
        handler.post(progressPoll)
    }

    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        exoPlayer?.pause()
        handler.removeCallbacks(progressPoll)
        callbacks.forEach { it.onPause(adMediaInfo) }
    }

    override fun stopAd(adMediaInfo: AdMediaInfo) {
        exoPlayer?.stop()
        handler.removeCallbacks(progressPoll)
    }

    override fun release() {
        handler.removeCallbacks(progressPoll)
        exoPlayer?.release()
        exoPlayer = null
        playerView.player = null
    }

    companion object {
        private const val POLL_MS = 250L
    }
}
