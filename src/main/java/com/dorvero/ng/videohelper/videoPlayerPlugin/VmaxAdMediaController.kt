package com.dorvero.ng.videohelper.videoPlayerPlugin

/** Playback controls of an ad's media player. */
interface VmaxAdMediaController {
    fun start()
    fun pause()
    fun resume()
    fun release()
    fun close()
    fun expand()
    fun collapse()
}
