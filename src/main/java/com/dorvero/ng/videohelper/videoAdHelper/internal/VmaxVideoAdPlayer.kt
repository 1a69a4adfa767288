/*
 * A TextureView that plays one media URI through an internal MediaPlayer and answers
 * MediaController playback queries. setVideoURI stores the URI and calls prepareMedia, which
 * builds the player, hooks up the internal listeners and prepares asynchronously. The internal
 * prepared listener then passes the event to the caller's listener, applies any pending seek, and
 * starts playback if a start was already requested. mCurrentState records where the player is and
 * mTargetState records what callers asked for, so start(), pause() or seekTo() called before
 * preparation take effect once the player is ready. The surface callbacks attach the video
 * Surface, and stopPlayback or release tear everything down.
 */
package com.dorvero.ng.videohelper.videoAdHelper.internal

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.MediaPlayer.OnBufferingUpdateListener
import android.media.MediaPlayer.OnCompletionListener
import android.media.MediaPlayer.OnErrorListener
import android.media.MediaPlayer.OnPreparedListener
import android.media.MediaPlayer.OnVideoSizeChangedListener
import android.net.Uri
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.MediaController
import com.dorvero.ng.utilities.VmaxLogger

/**
 * Registers itself as its own SurfaceTextureListener in init, so the four surface callbacks below
 * receive this view's texture events.
 */
class VmaxVideoAdPlayer(private var mContext: Context) : TextureView(mContext), TextureView.SurfaceTextureListener,
    MediaController.MediaPlayerControl {
    /**
     * Set only in onSurfaceTextureAvailable; the prepared listener treats 0 as "surface not ready
     * yet" and leaves the auto-start to that callback.
     */
    private var mSurfaceWidth = 0
    private var mSurfaceHeight = 0
    /**
     * Copied from the player; 0 means unknown, which makes onMeasure use the full available space.
     */
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var mUri: Uri? = null
    /**
     * Cached duration in ms; -1 means not yet known or not in a playable state.
     */
    private var mDuration = 0
    private var mCurrentBufferPercentage = 0
    /**
     * Seek position in ms requested before the player could seek; 0 means no pending seek.
     */
    private var mSeekWhenPrepared = 0
    private var mMediaPlayer: MediaPlayer? = null
    var isFullScreen = false
    private var mOnPreparedListener: OnPreparedListener? = null

    private var mOnCompletionListener: OnCompletionListener? = null

    private var mOnErrorListener: OnErrorListener? = null
    private var mCanPause = false
    private var mCanSeekBack = false
    private var mCanSeekForward = false
    /**
     * Paired with mTargetState: this field tracks the player's actual state, and the target holds
     * the requested one.
     */
    private var mCurrentState = PlayerState.STATE_IDLE
    private var mTargetState = PlayerState.STATE_IDLE
    /**
     * Latest texture seen by any surface callback; stopPlayback releases it because
     * onSurfaceTextureDestroyed hands release to this class.
     */
    var surfaceTextureObj: SurfaceTexture? = null
    private var mVideoSurface: Surface? = null
    var isSurfaceAvailable = false

    /**
     * isInPlaybackState treats ERROR, IDLE and PREPARING as not playable and every other value as
     * playable while a player exists.
     */
    enum class PlayerState {
        STATE_ERROR,
        STATE_IDLE,
        STATE_PREPARING,
        STATE_PREPARED,
        STATE_PLAYING,
        STATE_PAUSED,
        STATE_PLAYBACK_COMPLETED,
        STATE_SUSPEND,
        STATE_RESUME,
        STATE_SUSPEND_UNSUPPORTED
    }

    /**
     * Updates the fields read by onMeasure and by the prepared listener's auto-start check.
     */
    var mSizeChangedListener =
        OnVideoSizeChangedListener { mp, width, height ->
            mVideoWidth = mp.videoWidth
            mVideoHeight = mp.videoHeight
        }
    /**
     * Runs once prepareAsync finishes; seeking and starting are allowed only from here on.
     */
    var mPreparedListener =
        OnPreparedListener { mp ->
            mCurrentState = PlayerState.STATE_PREPARED

            VmaxLogger.showDebugLog("OnPreparedListener:")
            try {
                mCanSeekBack = true
                mCanSeekForward = true
                mCanPause = true
                if (mOnPreparedListener != null) {
                    mOnPreparedListener!!.onPrepared(mMediaPlayer)
                }
                mVideoWidth = mp.videoWidth
                mVideoHeight = mp.videoHeight
                // A seek requested during preparation is applied now; seekTo clears
                // mSeekWhenPrepared again because the state is now PREPARED.
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared)
                }
                // With a known video size, auto-start happens only once the surface has a size;
                // otherwise onSurfaceTextureAvailable() starts it. With size 0x0 (e.g. audio only)
                // it starts whenever the target is PLAYING.
                if (mVideoWidth != 0 && mVideoHeight != 0) {
                    if (mSurfaceWidth != 0 && mSurfaceHeight != 0) {
                        if (mTargetState == PlayerState.STATE_PLAYING) {
                            start()
                        }
                    }
                } else {
                    if (mTargetState == PlayerState.STATE_PLAYING) {
                        start()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                VmaxLogger.showDebugLog("Native Video Media player exception")
            }
        }

    /**
     * PLAYBACK_COMPLETED still counts as a playback state, so a later start() replays without
     * preparing again.
     */
    private val mCompletionListener =
        OnCompletionListener {
            mTargetState = PlayerState.STATE_PLAYBACK_COMPLETED
            mCurrentState = mTargetState


            if (mOnCompletionListener != null) {
                mOnCompletionListener!!.onCompletion(mMediaPlayer)
            }
        }
    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call the
     * completion listener.
     */
    private val mErrorListener =
        OnErrorListener { mp, frameworkErr, implErr ->
            VmaxLogger.showDebugLog("Error: $frameworkErr,$implErr")


            mTargetState = PlayerState.STATE_ERROR
            mCurrentState = mTargetState


            if (mOnErrorListener != null) {
                mOnErrorListener!!.onError(mMediaPlayer, frameworkErr, implErr)
            }
            true
        }
    /**
     * Nullable because release and stopPlayback clear it; prepareMedia recreates it when a new
     * player is built.
     */
    private var mBufferingUpdateListener: OnBufferingUpdateListener? =
        OnBufferingUpdateListener { mp, percent -> mCurrentBufferPercentage = percent }

    /**
     * Resets the video size and both states and makes the view focusable; called from init.
     */
    private fun initVideoView(context: Context) {
        mVideoWidth = 0
        mVideoHeight = 0
        isFocusable = true
        isFocusableInTouchMode = true
        mTargetState = PlayerState.STATE_IDLE
        mCurrentState = PlayerState.STATE_IDLE
        mContext = context
    }

    /**
     * Guards every call that MediaPlayer allows only after preparation, avoiding
     * IllegalStateException.
     */
    private fun isInPlaybackState(): Boolean {
        return mMediaPlayer != null && mCurrentState != PlayerState.STATE_ERROR && mCurrentState != PlayerState.STATE_IDLE && mCurrentState != PlayerState.STATE_PREPARING
    }

    /**
     * The pending seek is dropped because it belonged to the previous media.
     */
    fun setVideoURI(uri: Uri?) {
        mUri = uri
        mSeekWhenPrepared = 0
        invalidate()
        requestLayout()
        prepareMedia()
    }

    private fun prepareMedia() {
        try {
            VmaxLogger.showDebugLog("prepareMedia")
            // A new player is built only when none exists, so with a live player this call only
            // records the URI without loading it.
            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer()


                mMediaPlayer!!.setOnPreparedListener(mPreparedListener)
                mMediaPlayer!!.setOnVideoSizeChangedListener(mSizeChangedListener)
                mDuration = -1
                mMediaPlayer!!.setOnCompletionListener(mCompletionListener)
                mMediaPlayer!!.setOnErrorListener(mErrorListener)
                if (mBufferingUpdateListener == null) {
                    mBufferingUpdateListener = OnBufferingUpdateListener { mp, percent -> mCurrentBufferPercentage = percent }
                }
                mMediaPlayer!!.setOnBufferingUpdateListener(mBufferingUpdateListener)
                mCurrentBufferPercentage = 0
                // A failed setDataSource is swallowed; prepareAsync on a player without a data
                // source then throws IllegalStateException, and the outer catch moves both states
                // to ERROR.
                try {
                    mMediaPlayer!!.setDataSource(mContext, mUri!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Audio attributes have to be set before prepareAsync for MediaPlayer to apply
                // them.
                val nativeVideoAudioAttributeBuilder = AudioAttributes.Builder()
                nativeVideoAudioAttributeBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                mMediaPlayer!!.setAudioAttributes(nativeVideoAudioAttributeBuilder.build())


                mMediaPlayer!!.prepareAsync()


                // we don't set the target state here either, but preserve the
                // target state that was there before.
                mCurrentState = PlayerState.STATE_PREPARING
            }
        } catch (e: Exception) {
            // Reports setup failures to the caller as MEDIA_ERROR_UNKNOWN with extra code 0, with
            // the same signature as a player error.
            VmaxLogger.showDebugLog("prepareMedia Exception")
            e.printStackTrace()
            mTargetState = PlayerState.STATE_ERROR
            mCurrentState = mTargetState
            if (mOnErrorListener != null) {
                mOnErrorListener!!.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            }
        }
    }

    /**
     * Last percentage reported by the buffering listener, or 0 when no player exists.
     */
    override fun getBufferPercentage(): Int {
        return if (mMediaPlayer != null) {
            mCurrentBufferPercentage
        } else 0
    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    override fun onTrackballEvent(ev: MotionEvent): Boolean {
        return false
    }


    /**
     * A positive duration is cached after the first query; outside a playback state the cache is
     * reset to -1, so a stopped player reports -1.
     */
    override fun getDuration(): Int {
        if (isInPlaybackState()) {
            if (mDuration > 0) {
                return mDuration
            }
            if (mMediaPlayer != null) {
                mDuration = mMediaPlayer!!.duration
            }
            return mDuration
        }
        mDuration = -1
        return mDuration
    }


    /**
     * The target becomes PAUSED even when nothing is playing, so a pause during preparation stops
     * the prepared listener from auto-starting.
     */
    override fun pause() {
        if (isInPlaybackState()) {
            if (mMediaPlayer != null) {
                if (mMediaPlayer!!.isPlaying) {
                    VmaxLogger.showDebugLog("Media player pause : ")
                    mMediaPlayer!!.pause()
                    mCurrentState = PlayerState.STATE_PAUSED
                }
            }
        }
        mTargetState = PlayerState.STATE_PAUSED
    }

    /**
     * Returning false means TextureView does not release the texture itself; it stays in
     * surfaceTextureObj until stopPlayback releases it.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        surfaceTextureObj = surface;
        isSurfaceAvailable = false;
        mVideoSurface?.release()
        mVideoSurface = null
        return false
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        surfaceTextureObj = surface
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        surfaceTextureObj = surface
    }

    // Fits the video into the available space while keeping its aspect ratio
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        // Only the sizes are used and the measure modes are ignored. Example: video 640x480 in
        // 2000x600 gives videoRatio 640*600/480 = 800, and 2000 >= 800, so the result is 800x600;
        // video 1920x1080 in 1080x1920 gives 3413 > 1080, so the result is 1080 x (1080*1080/1920)
        // = 1080x607.
        widthMeasureSpec = View.MeasureSpec.getSize(widthMeasureSpec)
        heightMeasureSpec = View.MeasureSpec.getSize(heightMeasureSpec)
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            val videoRatio = mVideoWidth * heightMeasureSpec / mVideoHeight
            if (widthMeasureSpec < videoRatio) {
                setMeasuredDimension(widthMeasureSpec, mVideoHeight * widthMeasureSpec / mVideoWidth)
            } else {
                setMeasuredDimension(videoRatio, heightMeasureSpec)
            }
        } else {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Needs mMediaPlayer to exist already, so setVideoURI has to come first; if it does not, the
     * caught exception sets both states to ERROR.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        try {
            isSurfaceAvailable = true;
            surfaceTextureObj = surface
            mSurfaceWidth = width
            mSurfaceHeight = height
            val videoSurface = Surface(surface);
            mVideoSurface = videoSurface
            mMediaPlayer!!.setSurface(videoSurface);
            // Covers the case where preparation finished before the surface existed, so the
            // prepared listener skipped the start.
            if (mCurrentState == PlayerState.STATE_PREPARED && mTargetState == PlayerState.STATE_PLAYING) {
                start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mTargetState = PlayerState.STATE_ERROR
            mCurrentState = mTargetState
        }
    }

    fun setOnPreparedListener(l: OnPreparedListener?) {
        mOnPreparedListener = l
    }

    fun setOnCompletionListener(l: OnCompletionListener?) {
        mOnCompletionListener = l
    }

    fun setOnErrorListener(l: OnErrorListener?) {
        mOnErrorListener = l
    }

    /**
     * These three stay false until the first prepared callback, and nothing in this class sets
     * them back to false.
     */
    override fun canPause(): Boolean {
        return mCanPause
    }

    override fun canSeekBackward(): Boolean {
        return mCanSeekBack
    }

    override fun canSeekForward(): Boolean {
        return mCanSeekForward
    }

    /**
     * Returns 0 outside a playback state or when the player throws IllegalStateException.
     */
    override fun getCurrentPosition(): Int {
        if (isInPlaybackState()) {
            try {
                if (mMediaPlayer != null) {
                    return mMediaPlayer!!.currentPosition
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        return 0
    }

    /**
     * Before preparation the position is stored and applied by the prepared listener; a later call
     * overwrites an earlier pending value.
     */
    override fun seekTo(msec: Int) {
        if (isInPlaybackState()) {
            mMediaPlayer!!.seekTo(msec)
            mSeekWhenPrepared = 0
        } else {
            mSeekWhenPrepared = msec
        }
    }

    override fun isPlaying(): Boolean {
        return if (isInPlaybackState()) {
            mMediaPlayer!!.isPlaying()
        } else false
    }

    /**
     * The target is always set to PLAYING, so a start issued too early is carried out later by the
     * prepared listener or onSurfaceTextureAvailable.
     */
    override fun start() {
        if (isInPlaybackState()) {
            VmaxLogger.showDebugLog("Media player start : ")
            invalidate()
            requestLayout()


            mMediaPlayer!!.start()
            mCurrentState = PlayerState.STATE_PLAYING
        }
        mTargetState = PlayerState.STATE_PLAYING
    }

    /**
     * Releases the player but keeps the target state; with the player now null, playback needs
     * setVideoURI again.
     */
    fun suspend() {
        if (isInPlaybackState()) {
            release(false)
            mCurrentState = PlayerState.STATE_SUSPEND_UNSUPPORTED
            VmaxLogger.showDebugLog("Unable to suspend video. Release MediaPlayer.")
        }
    }

    fun resume() {
        // Because && binds tighter than ||, this reads (player exists and PAUSED) or SUSPEND;
        // start() still checks isInPlaybackState.
        if ((mMediaPlayer != null) && (mCurrentState == PlayerState.STATE_PAUSED) || mCurrentState == PlayerState.STATE_SUSPEND) {

            start()
        }
    }

    /**
     * reset comes before release; the caller's completion listener is dropped, while the prepared
     * and error listeners stay set.
     */
    private fun release(cleartargetstate: Boolean) {
        if (mMediaPlayer != null) {
            mMediaPlayer!!.reset()


            mMediaPlayer!!.setOnCompletionListener(null)
            mOnCompletionListener = null
            mMediaPlayer!!.setOnBufferingUpdateListener(null)
            mBufferingUpdateListener = null
            mMediaPlayer!!.release()
            mMediaPlayer = null
            mCurrentState = PlayerState.STATE_IDLE
            if (cleartargetstate) {
                mTargetState = PlayerState.STATE_IDLE
            }
        }
    }

    /**
     * Applies the same level to the left and right channels; has no effect while no player exists.
     */
    fun setVolume(volume: Float) {
        if (mMediaPlayer != null) {
            mMediaPlayer!!.setVolume(volume, volume)
        }
    }

    fun stopPlayback() {
        try {
            VmaxLogger.showDebugLog("VmaxVideoAdPlayer stopPlayback() called")
            if (mMediaPlayer != null) {
                try {
                    // stop throws IllegalStateException in states such as idle or preparing; it is
                    // caught so the teardown below still runs.
                    mMediaPlayer!!.stop()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
                mMediaPlayer!!.setOnPreparedListener(null)
                mOnPreparedListener = null
                mMediaPlayer!!.setOnCompletionListener(null)
                mOnCompletionListener = null
                mMediaPlayer!!.setOnBufferingUpdateListener(null)
                mBufferingUpdateListener = null
                mMediaPlayer!!.reset()
                mMediaPlayer!!.release()
                mMediaPlayer = null
                // Releases the texture that onSurfaceTextureDestroyed left for this class to
                // release.
                surfaceTextureObj!!.release()
                mCurrentState = PlayerState.STATE_IDLE
                mTargetState = PlayerState.STATE_IDLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs after the property initializers, so all listener fields exist before the view registers
     * itself for surface callbacks.
     */
    init {
        mTargetState = PlayerState.STATE_IDLE
        mCurrentState = PlayerState.STATE_IDLE
        initVideoView(mContext)
        surfaceTextureListener = this
    }
}
