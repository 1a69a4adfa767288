/*
 * Turns watermarking SDK errors into an onWMError event on the player view. It logs the message,
 * builds a map holding a fixed error code and the error joined to the message, then posts delivery
 * to the main thread.
 */
package com.alneren.video.players.alneren.watermarking

import android.os.Handler
import android.util.Log
import android.os.Looper
import com.alneren.video.players.FCBaseExoPlayerView
import com.alneren.video.quickmarkview.Error
import com.alneren.video.quickmarkview.QMErrorListener

class WMMessageListener(private val playerView: FCBaseExoPlayerView) : QMErrorListener {
    override fun onError(error: Error, message: String) {
        WaterMarkingManager.log(Log.ERROR, "WMMessageListener onError", message)
        val map = HashMap<String, Any?>()
        map["errorCode"] = "WM_ERROR"

        map["errorMessage"] = "${error}_${message}"
        Handler(Looper.getMainLooper()).post {
            playerView.sendEvent("onWMError", map)
        }

    }

}
