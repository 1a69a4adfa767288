/*
 * Native event names exported to JavaScript, each also used as its own registration name.
 */
package com.dalvatec.feature.reelssegment

object ReelSegmentEvents {
    internal const val ON_REEL_CLICKED = "onReelClicked"
    internal const val ON_REEL_SCROLLED = "onItemScroll"
    internal const val ON_IMPRESSION= "onSectionImpression"
}
