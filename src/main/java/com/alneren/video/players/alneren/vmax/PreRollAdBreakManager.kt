/*
 * Handles pre-roll ad breaks using the base manager's behaviour; it supplies only the preroll
 * position and a log tag.
 */
package com.alneren.video.players.alneren.vmax

import android.content.Context
import java.lang.ref.WeakReference

class PreRollAdBreakManager(
    context: WeakReference<Context?>,
) : BaseAdBreakManager(context, AdPosition.PREROLL) {

    override val logsTag: String
        get() = "PreRollAdBreakManager"
}
