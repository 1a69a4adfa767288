/*
 * Turns a VideoSource into a media3 MediaSource for the player. prepare builds the data source
 * factory, resolves the URI, builds a MediaItem with optional IMA ads and Widevine DRM settings,
 * and picks a media source factory by content type; prepareMediaSource then creates the source,
 * stores it and hands it to the caller's callback. createConcatenatedSource appends follow-up
 * URLs, each built through the same resolve, item and factory steps and the data source factory
 * from the last prepare. Because the main fields are lateinit, prepare must run before anything
 * that reads them.
 */
package com.alneren.video.players.alneren

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.smoothstreaming.DefaultSsChunkSource
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.ConcatenatingMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.base.CSAI
import com.alneren.video.base.DAI
import com.alneren.video.base.IMA
import com.alneren.video.base.VideoSource

class ExoPlayerVideoSource(private val context: Context) {
    /**
     * Passed to ExoUtils.createLoadErrorPolicy for every factory this class builds.
     */
    private val retryCount = 3
    /**
     * These four are set only by prepare; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaDataSourceFactory: DataSource.Factory
    private lateinit var uri: Uri
    private lateinit var mediaItem: MediaItem
    private lateinit var mediaSourceFactory: MediaSource.Factory
    /**
     * Stays null until prepareMediaSource or setMediaSource assigns it.
     */
    private var mediaSource: MediaSource? = null

    /**
     * Hands the source's caching flag, network protocol and request headers to the manager's data
     * source factory.
     */
    private fun createDataSourceFactory(source: VideoSource): DataSource.Factory {
        return FCVideoPlayerManager.getInstance().getDataSourceFactory().getDataSourceFactory(
                    context,
                    source.shouldCache,
                    source.networkProtocol,
                    source.requestHeaders
        )
    }

    /**
     * Builds the MediaItem for ExoPlayer.
     */
    private fun buildMediaItem(uri: Uri, source: VideoSource): MediaItem {
        val mediaItemBuilder: MediaItem.Builder = MediaItem.Builder().setUri(uri)

        // Ads are attached only for enabled CSAI from the IMA provider; a bad cast or parse is
        // printed and the item is built without ads.
        if(source.csai.enabled && source.csai.provider == CSAI.imaProvider) {
            try {
                val imaUri: Uri = Uri.parse((source.csai as IMA).adTagUrl)
                mediaItemBuilder.setAdsConfiguration(
                    MediaItem.AdsConfiguration.Builder(imaUri).build()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Any source with drmDetails gets a multi-session Widevine config, empty license headers
        // when none are given, and is marked as DASH whatever its URI says.
        if (source.drmDetails != null) {
            mediaItemBuilder
                .setDrmConfiguration(
                    MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setLicenseUri(source.drmDetails?.licenceUrl)
                    .setLicenseRequestHeaders(source.drmDetails?.headers ?: mutableMapOf())
                    .setMultiSession(true)
                    .build()
                )
                .setMimeType("application/dash+xml")
        }

        return mediaItemBuilder.build()
    }

    /**
     * Creates the MediaSourceFactory for ExoPlayer.
     */
    private fun createMediaSourceFactory(uri: Uri, source: VideoSource): MediaSource.Factory {
        // The path's last segment is tried first; the format query parameter is read only when the
        // path has no segments.
        val extension: String? = uri.lastPathSegment ?: uri.getQueryParameter("format")

        // SSAI type A and CSAI sources skip the extension check and let DefaultMediaSourceFactory
        // work the type out from the MediaItem.
        return if (source.isSsaiTypeA || source.csai.enabled) {
            val factory = DefaultMediaSourceFactory(mediaDataSourceFactory)
            factory.setLoadErrorHandlingPolicy(ExoUtils.createLoadErrorPolicy(retryCount))

            factory
        } else {
            // Without an extension the type is 5, which ends in the unsupported-type error
            val type: Int = if (!TextUtils.isEmpty(extension)) Util.inferContentType(extension!!) else 5
            // For example, a URI ending in master.m3u8 gives lastPathSegment master.m3u8, which
            // infers HLS and selects the HLS factory.
            when (type) {
                C.CONTENT_TYPE_DASH -> DashMediaSource.Factory(DefaultDashChunkSource.Factory(mediaDataSourceFactory), mediaDataSourceFactory)
                    .setLoadErrorHandlingPolicy(ExoUtils.createLoadErrorPolicy(retryCount))
                C.CONTENT_TYPE_SS -> SsMediaSource.Factory(DefaultSsChunkSource.Factory(mediaDataSourceFactory), mediaDataSourceFactory)
                    .setLoadErrorHandlingPolicy(ExoUtils.createLoadErrorPolicy(retryCount))
                // Chunkless preparation lets HLS prepare from the playlist without first loading
                // media chunks.
                C.CONTENT_TYPE_HLS -> HlsMediaSource.Factory(mediaDataSourceFactory)
                    .setAllowChunklessPreparation(true)
                    .setLoadErrorHandlingPolicy(ExoUtils.createLoadErrorPolicy(retryCount))
                C.CONTENT_TYPE_OTHER -> ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .setLoadErrorHandlingPolicy(ExoUtils.createLoadErrorPolicy(retryCount))
                else -> throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    /**
     * Resolves the Uri for DAI or fallback.
     */
    private fun resolveUri(source: VideoSource): Uri {
        // The DAI URI is used only for SSAI type A sources that report a valid one; otherwise
        // source.uri, or the parsed URL string when uri is null.
        return if (source.isSsaiTypeA && (source.ssai as DAI).hasValidDaiUri()) {
            (source.ssai as DAI).getValidDaiUri()
        } else {
            source.uri ?: Uri.parse(source.getUrlString())
        }
    }

    /**
     * Receives the source built by prepareMediaSource.
     */
    interface IMediaSourceCallback {
        fun onMediaSourceCreated(mediaSource: MediaSource)
        fun onMediaSourceError()
    }

    /**
     * Builds its own URI, item and factory without touching the instance fields, but reads
     * mediaDataSourceFactory, so prepare must have run.
     */
    private fun createFollowupMediaSource(source: VideoSource): MediaSource {
        val uri = resolveUri(source)
        val mediaItem = buildMediaItem(uri, source)
        return createMediaSourceFactory(uri, source).createMediaSource(mediaItem)
    }

    /**
     * Only the URL is set, so every other field keeps the VideoSource default.
     */
    private fun createVideoSource(url: String): VideoSource {
        val videoSource = VideoSource()
        videoSource.setUrl(url)
        return videoSource
    }
    /**
     * Main content goes first, then each follow-up in list order; an empty list yields only the
     * main source, and an unsupported follow-up type throws from createMediaSourceFactory.
     */
    fun createConcatenatedSource(
        mediaSource: MediaSource,
        followupUrls: List<String>
    ): MediaSource {
        return ConcatenatingMediaSource().apply {
            // Add the main content
            addMediaSource(mediaSource)


         // Add the follow-up content
            for (url in followupUrls) {
                val videoSource = createVideoSource(url)
                val mediaSource = createFollowupMediaSource(videoSource)
                addMediaSource(mediaSource)
            }
        }
    }

    /**
     * Every call creates a new source from the prepared factory and item and replaces the stored
     * one.
     */
    fun prepareMediaSource(mediaSourceCallback: IMediaSourceCallback) {
        mediaSourceCallback.onMediaSourceCreated(mediaSourceFactory.createMediaSource(mediaItem).also { mediaSource = it })
    }

    /**
     * Order matters: createMediaSourceFactory captures mediaDataSourceFactory, and the item and
     * factory both need the resolved URI.
     */
    fun prepare(videoSource: VideoSource) {
        // Create data source factory
        mediaDataSourceFactory = createDataSourceFactory(videoSource)

        // Resolve URI
        uri = resolveUri(videoSource)

        // Build media item
        mediaItem = buildMediaItem(uri, videoSource)

        // Create media source factory
        mediaSourceFactory = createMediaSourceFactory(uri, videoSource)
    }

    companion object{
        /**
         * One set shared by all instances, returned as the mutable set itself.
         */
        private val sourceSet: HashSet<Any> = HashSet()
        fun getSources() = sourceSet
    }

    fun getMediaSource(): MediaSource? {
        return mediaSource
    }

    /**
     * Lets callers replace the stored source or clear it with null.
     */
    fun setMediaSource(mediaSource: MediaSource?) {
        this.mediaSource = mediaSource
    }

    /**
     * Throws if prepare has not run.
     */
    fun getMediaSourceFactory(): MediaSource.Factory {
        return mediaSourceFactory
    }
    /**
     * Non-null only after prepare for SSAI type A or CSAI sources; the type-specific factories
     * fail the cast and give null.
     */
    fun getDefaultMediaSourceFactory(): DefaultMediaSourceFactory? {
        return if (::mediaSourceFactory.isInitialized) mediaSourceFactory as? DefaultMediaSourceFactory else null
    }    
    /**
     * Throws if prepare has not run.
     */
    fun getMediaItem(): MediaItem {
        return mediaItem
    }


}
