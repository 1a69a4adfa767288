/*
 * Passes track changes from the adaptive track selection on to a player view that is held only
 * weakly, so this listener never keeps the view alive; once the reference is cleared or collected,
 * changes are dropped without error.
 */
package com.alneren.video.players.alneren.track

import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import com.alneren.video.players.FCBaseExoPlayerView
import java.lang.ref.WeakReference

class FCTrackSelectionListener : FCAdaptiveTrackSelection.ITrackChangeListener {
    private var viewRef: WeakReference<FCBaseExoPlayerView>? = null
    override fun onTrackChanged(format: Format, trackGroup: TrackGroup) {
        // report to the player-view upon track change
        viewRef?.let {
            it.get()?.let { playerView ->
                playerView.reportTrackSelected(format, trackGroup)
            }
        }

    }

    fun clearView() {
        viewRef?.clear()
    }

    fun setViewRef(view: WeakReference<FCBaseExoPlayerView>?) {
        viewRef = view
    }
}
