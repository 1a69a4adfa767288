package com.alneren.video.events

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource

/**
 * Sorts player errors into what the session does about them: retry the same player (AUTO_RETRY),
 * reload the source (AUTO_RESTART) or report the source as broken (SOURCE_ERROR).
 */
object ErrorUtils {

    @JvmStatic
    fun getRetryType(errorCode: Int): String = when (errorCode) {
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
        PlaybackException.ERROR_CODE_TIMEOUT -> "AUTO_RETRY"

        PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW,
        PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
        PlaybackException.ERROR_CODE_DECODING_FAILED,
        PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED,
        PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED -> "AUTO_RESTART"

        else -> "SOURCE_ERROR"
    }

    /**
     * The error's code and time, plus the HTTP status and URL when an HTTP load failed.
     */
    @JvmStatic
    fun getErrorMetaData(error: PlaybackException): Map<String, Any?> {
        val metaData = hashMapOf<String, Any?>(
            "errorCode" to error.errorCode,
            "errorCodeName" to error.errorCodeName,
            "timestampMs" to error.timestampMs,
        )
        var cause: Throwable? = error.cause
        while (cause != null) {
            if (cause is HttpDataSource.InvalidResponseCodeException) {
                metaData["httpStatusCode"] = cause.responseCode
            }
            if (cause is HttpDataSource.HttpDataSourceException) {
                metaData["url"] = cause.dataSpec.uri.toString()
            }
            cause = cause.cause
        }
        return metaData
    }
}
