package com.alneren.video.players.alneren.vmax

import android.content.Context
import java.lang.ref.WeakReference

/**
 * Pre-roll manager; all behaviour comes from BaseAdBreakManager with the PREROLL position.
 */
class PreRollAdBreakManager(
    override val context: WeakReference<Context>,
) : BaseAdBreakManager(context, AdPosition.PREROLL) {

    override fun getLogsTag(): String {
        return "PreRollAdBreakManager"
    }
}
