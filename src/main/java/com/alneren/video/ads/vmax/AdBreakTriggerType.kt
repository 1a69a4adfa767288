/*
 * Lists the trigger kinds; BaseAdBreakManager reports a kind by name in its break info.
 */
package com.alneren.video.ads.vmax

internal enum class AdBreakTriggerType {
       NORMAL,TIMER_BASED;
}
