/*
 * Holds VMAX ad settings for pre-roll, mid-roll and live breaks, and passes its enabled flag and
 * provider up to the CSAI constructor.
 */
package com.alneren.video.base

import kotlinx.parcelize.Parcelize

/**
 * Every field has a default, so a bare VMAX() is disabled, uses CSAI.vmaxProvider and starts with
 * empty cue-point, tag and parameter collections.
 */
@Parcelize
data class VMAX(
    override var enabled: Boolean = false,
    override val provider: String = CSAI.vmaxProvider,
    override var adUiEnabled: Boolean = true,
    var preRollEnabled: Boolean = false,
    var preRollTimeOut: Int = 4,
    var preRollMaxDuration: Int = 45,
    var midRollMaxDuration: Int = 45,
    var liveAdBreakInterval: Int = 0,
    var vodMidRollCuePoints: kotlin.collections.List<Int> = ArrayList(),
    var preRollVastTagIds: kotlin.collections.List<VMAXVastTag> = ArrayList(),
    var midRollVastTagIds: kotlin.collections.List<VMAXVastTag> = ArrayList(),
    var adTagParams : Map<String,String> = HashMap(),
    var seekToNearLiveOffset:Int = 0
) : CSAI(enabled, provider)
