/*
 * Wraps a media3 ExoTrackSelection and forwards every call to it unchanged, adding one behaviour
 * in updateSelectedTrack. After each update, a change in the selected index is reported to an
 * ITrackChangeListener with the new format and the track group. The last reported index is the
 * wrapper's only state. The nested Factory builds media3 AdaptiveTrackSelection instances from
 * ExoPlayerConfig tuning values and wraps each non-null one with the listener it holds through a
 * weak reference.
 */
package com.alneren.video.players.alneren.track;

import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.chunk.Chunk;
import androidx.media3.exoplayer.source.chunk.MediaChunk;
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import com.alneren.video.base.ExoPlayerConfig;

import java.lang.ref.WeakReference;
import java.util.List;

@UnstableApi
public class FCAdaptiveTrackSelection implements ExoTrackSelection {
    /**
     * Last index reported to the listener. Starting at -1 makes the first update report whenever
     * the delegate returns an index of 0 or more.
     */
    private int selectedIndex = -1;
    private ExoTrackSelection delegate;
    /**
     * May be null; the index is then still tracked, but nothing is reported.
     */
    private ITrackChangeListener listener;

    public FCAdaptiveTrackSelection(ExoTrackSelection track, ITrackChangeListener trackChangeListener) {
        delegate = track;
        listener = trackChangeListener;
    }

    @Override
    public void disable() {
        delegate.disable();
    }

    @Override
    public void enable() {
        delegate.enable();
    }

    @Override
    public int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
        return delegate.evaluateQueueSize(playbackPositionUs, queue);
    }

    @Override
    public boolean excludeTrack(int index, long exclusionDurationMs) {
        return delegate.excludeTrack(index, exclusionDurationMs);
    }

    @Override
    public Format getFormat(int index) {
        return delegate.getFormat(index);
    }

    @Override
    public int getIndexInTrackGroup(int index) {
        return delegate.getIndexInTrackGroup(index);
    }

    @Override
    public long getLatestBitrateEstimate() {
        return delegate.getLatestBitrateEstimate();
    }

    @Override
    public Format getSelectedFormat() {
        return delegate.getSelectedFormat();
    }

    /**
     * This is the delegate's index, which updateSelectedTrack compares with selectedIndex.
     */
    @Override
    public int getSelectedIndex() {
        return delegate.getSelectedIndex();
    }

    @Override
    public int getSelectedIndexInTrackGroup() {
        return delegate.getSelectedIndexInTrackGroup();
    }

    @Override
    public Object getSelectionData() {
        return delegate.getSelectionData();
    }

    @Override
    public int getSelectionReason() {
        return delegate.getSelectionReason();
    }

    @Override
    public TrackGroup getTrackGroup() {
        return delegate.getTrackGroup();
    }

    @Override
    public int getType() {
        return delegate.getType();
    }

    @Override
    public int indexOf(Format trackFormat) {
        return delegate.indexOf(trackFormat);
    }

    @Override
    public int indexOf(int groupIndex) {
        return delegate.indexOf(groupIndex);
    }

    @Override
    public boolean isTrackExcluded(int paramInt, long nowMs) {
        return delegate.isTrackExcluded(paramInt, nowMs);
    }

    @Override
    public int length() {
        return delegate.length();
    }

    @Override
    public void onDiscontinuity() {
        delegate.onDiscontinuity();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean params) {
        delegate.onPlayWhenReadyChanged(params);
    }

    @Override
    public void onPlaybackSpeed(float speed) {
        delegate.onPlaybackSpeed(speed);
    }

    @Override
    public void onRebuffer() {
        delegate.onRebuffer();
    }

    @Override
    public boolean shouldCancelChunkLoad(long playbackPositionUs, Chunk loadingChunk, List<? extends MediaChunk> queue) {
        return delegate.shouldCancelChunkLoad(playbackPositionUs, loadingChunk, queue);
    }

    @Override
    public void updateSelectedTrack(long podcastPositionUs, long bufferedDurationUs, long availableDurationUs, List<? extends MediaChunk> queue, MediaChunkIterator[] chunkIterators) {
        delegate.updateSelectedTrack(podcastPositionUs, bufferedDurationUs, availableDurationUs, queue, chunkIterators);
        // The delegate chooses the track first and this check reads the result. A switch from
        // index 2 to 0 stores 0 and calls the listener once, and a later update that keeps 0 calls
        // nothing.
        if (selectedIndex != getSelectedIndex()) {
            selectedIndex = getSelectedIndex();
            if (listener != null) {
                // Called synchronously inside updateSelectedTrack; the format and group both come
                // from the delegate after its update.
                listener.onTrackChanged(this.getSelectedFormat(), this.getTrackGroup());
            }
        }
    }

    /**
     * Receives the format the selection switched to and the group that format belongs to.
     */
    public interface ITrackChangeListener {
        void onTrackChanged(Format newFormat, TrackGroup trackGroup);
    }

    public static class Factory implements ExoTrackSelection.Factory {
        /**
         * Weak, so the factory does not keep the listener alive; once the listener is collected,
         * new selections get null and report nothing.
         */
        private WeakReference listenerRef;
        private AdaptiveTrackSelection.Factory delegateFactory;

        public Factory(ExoPlayerConfig config, ITrackChangeListener trackChangeListener) {
            // The config values are passed in order as AdaptiveTrackSelection.Factory's tuning
            // arguments, with Clock.DEFAULT as the time source.
            delegateFactory = new AdaptiveTrackSelection.Factory(
                    config.getMinDurationForQualityIncreaseMs(),
                    config.getMaxDurationForQualityDecreaseMs(),
                    config.getMinDurationToRetainAfterDiscardMs(),
                    config.getBandwidthFraction(),
                    config.getBufferedFractionToLiveEdgeForQualityIncrease(),
                    Clock.DEFAULT);
            listenerRef = new WeakReference<ITrackChangeListener>(trackChangeListener);
        }

        @Override
        public ExoTrackSelection[] createTrackSelections(Definition[] definitions, BandwidthMeter bandwidthMeter, MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline) {
            ExoTrackSelection[] tracks = delegateFactory.createTrackSelections(definitions, bandwidthMeter, mediaPeriodId, timeline);
            // Same length as the delegate's array, and null entries stay null, so each index still
            // matches its definition.
            FCAdaptiveTrackSelection[] fcTracks = new FCAdaptiveTrackSelection[tracks.length];
            for (int i = 0; i < tracks.length; i++) {
                fcTracks[i] = null;
                ExoTrackSelection track = tracks[i];
                if (track != null) {
                    // The weak reference is read at creation time, so each wrapper holds the
                    // listener strongly from then on.
                    fcTracks[i] = new FCAdaptiveTrackSelection(track, (ITrackChangeListener) listenerRef.get());
                }
            }

            return fcTracks;
        }
    }
}
