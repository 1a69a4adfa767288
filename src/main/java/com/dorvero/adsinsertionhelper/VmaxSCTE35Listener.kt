package com.dorvero.adsinsertionhelper

/**
 * The will* callbacks take seconds until the cue, while onCueOut takes start and duration in
 * milliseconds.
 */
interface VmaxSCTE35Listener {
    // when interstitial CUE out time expecting now
    fun onCueOut(startMs : Long, durationMs : Long)
    // when interstitial CUE in time expecting now
    fun onCueIn()
    // when SCTE35 PARSING error
    fun onError(error : VmaxLibrary.VmaxSCTE35Error)
    // when interstitial CUE CONT time expecting now
    fun onCueCont(elapsedTime: Long, totalDuration: Long, attributes: Map<String, String>)
    // when interstitial DATE RANGE time expecting now
    fun onDateRange(attributes: Map<String, String>)
    // when interstitial CUE out time expecting in future
    fun willCueOut(secondsLeft: Long)
    // when interstitial CUE in time expecting in future
    fun willCueIn(secondsLeft: Long)
}
