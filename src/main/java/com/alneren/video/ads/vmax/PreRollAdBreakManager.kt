/*
 * Pre-roll break manager that only fixes the position to PREROLL and supplies its context and log
 * tag; break handling comes from BaseAdBreakManager.
 */
package com.alneren.video.ads.vmax

import android.content.Context
import java.lang.ref.WeakReference

class PreRollAdBreakManager(context: WeakReference<Context>) :
    BaseAdBreakManager(context, AdPosition.PREROLL) {
    private val contextRef: WeakReference<Context> = context
    override fun getContext(): WeakReference<Context> = contextRef

    override fun getLogTag(): String {
        return "PreRollAdBreakManager"
    }
}
