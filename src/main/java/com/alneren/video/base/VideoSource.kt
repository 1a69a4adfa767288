/*
 * Describes one video to play as a Parcelable value. It carries where to fetch the stream (a URL,
 * a Uri, or an asset key served through the default SSAI provider), the request headers and
 * context parameters, DRM, session and ad settings, and display metadata. Identity comes from a
 * string built by getUniqueId, which both equals and hashCode rely on. setUrl also stores a
 * scheme-host-path form of the URL, which getPathUrl returns. The obsView reference is never
 * written to a Parcel.
 */
package com.alneren.video.base

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.csl.SessionDetails
import com.alneren.video.drm.DRMDetails
import com.alneren.video.models.PlayerType
import com.alneren.video.models.VideoType
import com.alneren.video.utils.FCUtil
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import kotlinx.parcelize.WriteWith
import java.lang.ref.WeakReference
import java.net.URL

@Parcelize
data class VideoSource(
    val requestHeaders: MutableMap<String, String> = HashMap(),
    var contextParams: MutableMap<String, @RawValue Any> = HashMap(),
    val extraData: MutableMap<String, String> = HashMap(),
    var assetKey: String? = null,
    var contentId: String? = null,
    var title: String? = null,
    var description: String? = null,
    var posterUrl: String? = null,
    var drmDetails: DRMDetails? = null,
    var sessionDetails: SessionDetails? = null,
    var ssai: SSAI = SSAI(),
    var csai: CSAI = CSAI(),
    var networkProtocol: String = "HTTP/1.1",
    private var pathUrl: String? = null,
    var uri: Uri? = null,
    var playerType: PlayerType = PlayerType.ALNEREN,
    var url: URL? = null,
    var videoType: VideoType = VideoType.HLS,
    val duration: Int? = 0,
    val subTitle:String? = null,
    var shouldCache: Boolean = false,
    var obsView: @WriteWith<ObsViewParceler> WeakReference<Any>? = null,
    var wmDetails: WMDetails? = null,
    var videoHashKey: Int? = null,
    val followupUrls: List<String> = ArrayList(),
): Parcelable {
    init {
        // This runs on every construction, including copy() and recreation from a Parcel. It
        // overwrites any referer already in the supplied map and mutates that map directly.
        requestHeaders["referer"] = "https://video-portal.example/"
    }

    fun isCsaiTypeA(): Boolean {
        return csai.enabled && csai.provider == CSAI.imaProvider
    }

    fun isCsaiTypeB(): Boolean {
        return csai.enabled && csai.provider == CSAI.vmaxProvider
    }

    /**
     * A contentType value counts only when it equals the String "LIVE". Any other type or case
     * gives false.
     */
    val isLiveContent: Boolean
        get() = contextParams.containsKey("contentType") && "LIVE" == contextParams["contentType"]

    val isSsaiTypeA: Boolean
        get() = ssai.isEnabled && ssai.provider == SSAI.defaultProvider


    val hasUri: Boolean
        get() = uri != null

    private val hasPathUrl: Boolean
        get() = pathUrl?.let { !FCUtil.isEmpty(it) } == true

    /**
     * && binds tighter than ||, so this reads as (non-empty assetKey AND SSAI enabled with the
     * default provider) OR hasUrl OR hasUri.
     */
    val hasPlayableSource: Boolean
        get() = assetKey?.let { !FCUtil.isEmpty(it) } == true && ssai.isEnabled && ssai.provider == SSAI.defaultProvider || hasUrl || hasUri

    val hasUrl: Boolean
        get() = url?.let { !FCUtil.isEmpty(it.toString()) } == true

    fun setUri(urlString: String) {
        uri = Uri.parse(urlString)
    }

    /**
     * A blank string or an unparsable URL leaves both url and pathUrl as they were. A parse
     * failure is only logged.
     */
    fun setUrl(urlString: String) {
        if (urlString.isBlank()) return
        try {
            val parsedUrl = URL(urlString)
            url = parsedUrl

            val protocol = parsedUrl.protocol
            val host = parsedUrl.host
            val path = parsedUrl.path

            pathUrl = "$protocol://$host$path"
        } catch (e: Exception) {
            FCVideoPlayerManager.getInstance().logger.log(Log.ERROR, "VideoSource", "setUrl: MalformedURLException for URL '$urlString': ${e.message}")
        }
    }

    fun getUniqueId(): String {
        // 1. contentId
        val id = contentId ?: ""

        // 2. url
        val urlOrUri = when {
            // url takes priority over uri, so a source with both contributes only its url.
            hasUrl -> url
            hasUri -> uri
            else -> ""
        }

        // 3. assetKey
        val assetKey = assetKey ?: ""

        // 4. drm cache key
        val drmKey = drmDetails?.cacheKey ?: ""

        // 5. session id
        val sessionId = sessionDetails?.sessionId ?: ""

        // 6. hash key
        val hashKey = videoHashKey?.toString() ?: ""

        return "$id$urlOrUri$assetKey$drmKey$sessionId$hashKey"
    }

    fun getPathUrl(): String = if (hasPathUrl) pathUrl.toString() else ""

    fun getUrlString(): String = if (hasUrl) url.toString() else ""

    companion object {
        fun createFromUrl(
            urlString: String,
            videoType: VideoType,
        ): VideoSource {
            return createSource(urlString, videoType)
        }

        /**
         * The caller's headers are merged after init has set the referer, so they can replace it.
         */
        private fun createSource(
            url: String,
            videoType: VideoType,
            headers: Map<String, String>? = null
        ): VideoSource {
            return VideoSource().apply {
                this.videoType = videoType
                setUrl(url)

                headers?.let {
                    requestHeaders.putAll(it)
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        // Equality ignores title, headers, ads and every field outside getUniqueId. Two sources
        // with all id fields empty compare equal.
        if(other == null || other !is VideoSource){
            return false
        }
        val uniqueId = getUniqueId()
        val otherUniqueId = other.getUniqueId()
        // Every comparison writes a verbose log line, including comparisons made during hash-based
        // collection lookups.
        FCVideoPlayerManager.getInstance().logger.log(Log.VERBOSE, "VideoSource", "Host uniqueId$uniqueId otherUniqueId$otherUniqueId")
        return uniqueId == otherUniqueId
    }

    /**
     * With an empty unique id this returns 0, so all such instances share a hash code.
     */
    override fun hashCode(): Int {
        var result = 0
        val uniqueId = getUniqueId()
        if(uniqueId.isNotEmpty()){
            result = uniqueId.hashCode()
        }
        return result
    }
}

/**
 * Nothing is written, and create returns null, so obsView is always null after unparceling.
 */
private object ObsViewParceler : Parceler<WeakReference<Any>?> {
    override fun create(parcel: Parcel): WeakReference<Any>? = null

    override fun WeakReference<Any>?.write(parcel: Parcel, flags: Int) {}
}
