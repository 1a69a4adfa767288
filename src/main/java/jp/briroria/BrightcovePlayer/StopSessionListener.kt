/*
 * Receives a video session's success and error callbacks and ignores both.
 */
package jp.briroria.BrightcovePlayer

import com.alneren.video.session.IVideoSessionListener

class StopSessionListener internal constructor() : IVideoSessionListener {
    override fun onError() {}
    override fun onSuccess() {}
}
