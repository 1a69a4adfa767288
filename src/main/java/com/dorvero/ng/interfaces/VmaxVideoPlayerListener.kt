/*
 * Player callbacks for prepare and render success or error, completion, clicks and closing, plus a
 * query whether playback starts immediately.
 */
package com.dorvero.ng.interfaces

import com.dorvero.ng.error.VmaxError

interface VmaxVideoPlayerListener {
    //videoPlayer Callbacks
    fun onPrepared()
    fun onRendered()
    fun onCompleted()
    fun onClicked()
    fun onPrepareError(vmaxError: VmaxError)
    fun onRenderError(vmaxError: VmaxError)
    fun onClose(isSkipped: Boolean)

    fun shouldStartVideoImmediately(): Boolean
}
