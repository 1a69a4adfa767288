/*
 * Builds Media3 load error policies by wrapping DefaultLoadErrorHandlingPolicy, passing maxRetries
 * as its minimum loadable retry count.
 */
package com.alneren.video.players.alneren

import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

//Common utility functions
class ExoUtils {
    companion object {

        fun createLoadErrorPolicy(maxRetries: Int): LoadErrorHandlingPolicy {
            return DefaultLoadErrorHandlingPolicy(maxRetries)
        }

    }
}
