package jp.alneren.fancodeplayer

import android.view.View
import androidx.media3.common.util.UnstableApi
import com.alneren.video.FCVideoPlayer
import com.alneren.video.base.VideoSource
import com.alneren.video.events.VideoEvent
import com.alneren.video.events.VideoEventsBuilder
import com.alneren.video.players.FCBaseExoPlayerView
import com.alneren.video.players.alneren.AlneRenExoPlayerView
import com.alneren.video.session.VideoSessionManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import jp.alneren.util.Converters

/**
 * The RNFCVideoPlayer view of React Native: an FCVideoPlayer whose video events go to JS as view
 * events of the same name, with the setters and commands FCPlayerManager calls.
 */
@UnstableApi
class RNFCVideoPlayer(
    private val themedReactContext: ThemedReactContext,
    private val applicationContext: ReactApplicationContext,
) : FCVideoPlayer(themedReactContext) {
    private val eventsBuilder = VideoEventsBuilder()
    private var minBitRate = 0
    private var maxBitRate = 0

    override fun dispatchVideoEvent(videoEvent: VideoEvent) {
        super.dispatchVideoEvent(videoEvent)
        themedReactContext.getJSModule(RCTEventEmitter::class.java)
            .receiveEvent(id, videoEvent.eventName, Converters.toWritableMap(videoEvent.properties))
    }

    /**
     * Plays a source: force starts a new session for it, otherwise the current one goes on when
     * the source is the same. A source without a URL, URI or DAI asset reports the source error.
     */
    fun load(force: Boolean, source: VideoSource) {
        if (!source.hasPlayableSource) {
            dispatchVideoEvent(eventsBuilder.buildError("ERROR_CODE_INVALID_SOURCE", "Video source has no playable url", "SOURCE_ERROR", HashMap()))
            return
        }
        if (force) startVideoSession(source) else playSource(true, source)
    }

    /** The view is in the React hierarchy: its session may start. */
    fun start() = onMounted()

    /** The view is dropped: its session stops and its player views go. */
    fun release() = onHostDestroy()

    fun setBitRateRange(min: Int, max: Int) {
        minBitRate = min
        maxBitRate = max
        (playerView as? FCBaseExoPlayerView)?.exoTrackHandler?.setBitRange(min, max)
    }

    override fun onPlayerConfigured() {
        if (minBitRate != 0 || maxBitRate != 0) setBitRateRange(minBitRate, maxBitRate)
    }

    /** React Native lays out native children itself only on its own passes: measure and lay out now. */
    fun refreshLayout() {
        post {
            measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            layout(left, top, right, bottom)
        }
    }

    fun updateAnalyticsContext(context: HashMap<String, Any>) = setContextMap(context)

    fun clearAnalyticsVideoSession(source: VideoSource) {
        VideoSessionManager.getSessionEntry(source)?.clearAnalyticsSession()
    }

    /** Passes the user's ad click to the current player view's ads. */
    fun reportAdClick() {
        (playerView as? AlneRenExoPlayerView)?.reportAdClick()
    }

    fun stopPlayback(source: VideoSource) = stopSessionForSourceOf(source)
}
