/*
 * Exposes the native RNFCVideoPlayer view to React Native JavaScript and adapts between the two
 * sides. JavaScript commands are named in getCommandsMap, turned into integer ids, and handled in
 * receiveCommand. Player events are registered as direct events that reach JavaScript handler
 * props, and each @ReactProp setter passes a prop value on to the player. Source maps are
 * converted with Converters. When a source names an obsView, a per-player listener is kept in
 * obsViewListeners and removed again when the source changes or the view is dropped.
 */
package jp.alneren;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.ui.AspectRatioFrameLayout;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.util.ReactFindViewUtil;
import com.alneren.video.FCVideoPlayerManager;
import com.alneren.video.base.VideoSource;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import jp.alneren.fancodeplayer.RNFCVideoPlayer;
import jp.alneren.util.Converters;

@Instrumented
public class FCPlayerManager extends SimpleViewManager<RNFCVideoPlayer> {

    private static final String TAG = "RNFCVideoPlayer";
    /**
     * getName returns this string, so the JavaScript side must look the native component up by
     * exactly this name.
     */
    public static final String REACT_CLASS = "RNFCVideoPlayer";
    /**
     * Used for its package name whenever a source map is converted, for building each player, and
     * for the shared weak reference set in createViewInstance.
     */
    private ReactApplicationContext applicationContext;
    /**
     * Holds at most one listener per player instance, because each put in setVideoSource comes
     * after removeObsViewListener. Entries leave only through removeObsViewListener.
     */
    private final Map<RNFCVideoPlayer, ReactFindViewUtil.OnMultipleViewsFoundListener> obsViewListeners = new HashMap<>();

    public FCPlayerManager(ReactApplicationContext reactContext) {
        this.applicationContext = reactContext;
    }

    /**
     * These ids are what receiveCommand switches on, so each must stay unique and match its entry
     * in getCommandsMap. Changing a value sends that JavaScript command to a different branch.
     */
    public static final int COMMAND_SEEK_TO = 1;
    public static final int COMMAND_SET_FULLSCREEN = 2;
    public static final int COMMAND_PLAY_VIDEO = 3;
    public static final int COMMAND_BIT_RATE = 4;
    public static final int SEEK_TO_LIVE = 5;
    public static final int COMMAND_CAST_CLICK = 6;
    public static final int COMMAND_DESTROY = 7;
    public static final int COMMAND_ANALYTICS_CONTEXT = 8;
    public static final int COMMAND_CLEAR_VIDEO_SESSION = 9;
    public static final int COMMAND_AD_CLICKED = 11;
    public static final int COMMAND_STOP_PLAYBACK = 12;
    public static final int COMMAND_MAX_BIT_RATE = 13;
    public static final int COMMAND_BIT_RATE_RANGE = 14;

    @Override
    public @Nullable
    Map<String, Integer> getCommandsMap() {
        // Keys are the command names JavaScript dispatches; the framework sends the mapped integer
        // to receiveCommand.
        var result = new HashMap<String, Integer>();
        result.put("seekTo", COMMAND_SEEK_TO);
        result.put("setFullscreen", COMMAND_SET_FULLSCREEN);
        result.put("playVideo", COMMAND_PLAY_VIDEO);
        result.put("setBitRate", COMMAND_BIT_RATE);
        result.put("setMaxBitRate", COMMAND_MAX_BIT_RATE);
        result.put("setBitrateRange", COMMAND_BIT_RATE_RANGE);
        result.put("seekToLive", SEEK_TO_LIVE);
        result.put("castClick", COMMAND_CAST_CLICK);
        result.put("destroy", COMMAND_DESTROY);
        result.put("updateAnalyticsContext", COMMAND_ANALYTICS_CONTEXT);
        result.put("clearAnalyticsVideoSession", COMMAND_CLEAR_VIDEO_SESSION);
        result.put("reportAdClick", COMMAND_AD_CLICKED);
        result.put("stopPlayback", COMMAND_STOP_PLAYBACK);
        return result;
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Starts from the superclass map so inherited event types are kept, and falls back to a
        // new map when that returns null.
        Map<String, Object> eventTypes = super.getExportedCustomDirectEventTypeConstants();
        if (eventTypes == null)
            eventTypes = new HashMap<>();
        // Each key is the event name the player emits and registrationName is the JavaScript prop
        // that receives it; for example a "progress" event is delivered to onProgress.
        eventTypes.put("playerAttached", MapBuilder.of("registrationName", "onPlayerAttached"));
        eventTypes.put("playerDetached", MapBuilder.of("registrationName", "onPlayerDetached"));
        eventTypes.put("ready", MapBuilder.of("registrationName", "onReady"));
        eventTypes.put("metadata_loaded", MapBuilder.of("registrationName", "onMetadataLoaded"));
        eventTypes.put("play", MapBuilder.of("registrationName", "onPlay"));
        eventTypes.put("pause", MapBuilder.of("registrationName", "onPause"));
        eventTypes.put("end", MapBuilder.of("registrationName", "onEnd"));
        eventTypes.put("progress", MapBuilder.of("registrationName", "onProgress"));
        eventTypes.put("change_duration", MapBuilder.of("registrationName", "onChangeDuration"));
        eventTypes.put("update_buffer_progress", MapBuilder.of("registrationName", "onUpdateBufferProgress"));
        eventTypes.put("preroll_loading_start", MapBuilder.of("registrationName", "onPreRollLoadingStart"));
        eventTypes.put("preroll_loading_end", MapBuilder.of("registrationName", "onPreRollLoadingEnd"));
        eventTypes.put("ad_timer_start", MapBuilder.of("registrationName", "onAdTimerStart"));
        eventTypes.put("buffering_started", MapBuilder.of("registrationName", "onBufferingStarted"));
        eventTypes.put("buffering_completed", MapBuilder.of("registrationName", "onBufferingCompleted"));
        eventTypes.put("event_before_enter_fullscreen", MapBuilder.of("registrationName", "onBeforeEnterFullscreen"));
        eventTypes.put("event_before_exit_fullscreen", MapBuilder.of("registrationName", "onBeforeExitFullscreen"));
        eventTypes.put("event_enter_fullscreen", MapBuilder.of("registrationName", "onEnterFullscreen"));
        eventTypes.put("event_exit_fullscreen", MapBuilder.of("registrationName", "onExitFullscreen"));
        eventTypes.put("onError", MapBuilder.of("registrationName", "onError"));
        eventTypes.put("event_network_connectivity_changed", MapBuilder.of("registrationName", "onNetworkConnectivityChange"));
        eventTypes.put("event_live_button_clicked", MapBuilder.of("registrationName", "onLiveSelection"));
        eventTypes.put("event_watched_time", MapBuilder.of("registrationName", "onWatchedTime"));
        eventTypes.put("event_rewind_button_clicked", MapBuilder.of("registrationName", "onRewind"));
        eventTypes.put("seek_completed", MapBuilder.of("registrationName", "onSeekCompleted"));
        eventTypes.put("videoInfoKnown", MapBuilder.of("registrationName", "onVideoInfoKnown"));
        eventTypes.put("adBreakStarted", MapBuilder.of("registrationName", "onAdBreakStart"));
        eventTypes.put("adBreakEnded", MapBuilder.of("registrationName", "onAdBreakEnd"));
        eventTypes.put("adStarted", MapBuilder.of("registrationName", "onAdStart"));
        eventTypes.put("adEnded", MapBuilder.of("registrationName", "onAdEnd"));
        eventTypes.put("adAnalyticsUpdate", MapBuilder.of("registrationName", "onAdAnalyticsUpdate"));
        eventTypes.put("adTrackingEvent", MapBuilder.of("registrationName", "onAdTrackingEvent"));
        eventTypes.put("onTrackSelected", MapBuilder.of("registrationName", "onTrackSelected"));
        eventTypes.put("onCuePointsChanged", MapBuilder.of("registrationName", "onCuePointsChanged"));
        eventTypes.put("adSkipped", MapBuilder.of("registrationName", "onAdSkipped"));
        eventTypes.put("adTapped", MapBuilder.of("registrationName", "onAdTapped"));
        eventTypes.put("onFirstFrameRendered", MapBuilder.of("registrationName", "onFirstFrameRendered"));
        return eventTypes;
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Only the COMMAND_PLAY_VIDEO branch calls this; it logs the force flag and passes both
     * arguments to load unchanged.
     */
    public void playVideo(RNFCVideoPlayer player, boolean force, @NonNull VideoSource videoSource) {
        FCVideoPlayerManager.getInstance().getLogger().log(Log.INFO, TAG, "playVideo " + force);
        player.load(force, videoSource);
    }

    @ReactProp(name = "autoPlay")
    public void setAutoPlay(RNFCVideoPlayer player, boolean value) {
        player.setAutoPlay(value);
    }

    @ReactProp(name = "disableDefaultControl")
    public void setDefaultControlDisabled(RNFCVideoPlayer player, boolean disableDefaultControl) {
    }

    @ReactProp(name = "enableGPUPlayer")
    public void setEnableGPUPlayer(RNFCVideoPlayer player, boolean value) {
        player.setEnableGPUPlayer(value);
    }

    @ReactProp(name = "fullscreen")
    public void setFullscreen(RNFCVideoPlayer player, boolean fullscreen) {
    }

    @ReactProp(name = "isDebug")
    public void setIsDebug(RNFCVideoPlayer player, boolean enableDebug) {
    }

    @ReactProp(name = "maxBitRate")
    public void setMaxBitRate(RNFCVideoPlayer player, float value) {
        // The float is truncated toward zero and the lower bound is fixed at 0, so 2500000.9
        // becomes the range 0 to 2500000, matching COMMAND_MAX_BIT_RATE.
        player.setBitRateRange(0, (int) value);
    }

    @ReactProp(name = "mute")
    public void setMute(RNFCVideoPlayer player, boolean value) {
        // Muting only sets the volume to 0 or 1, so it overwrites any value from the volume prop;
        // whichever of the two props is applied last decides the volume.
        if (value) {
            player.setVolume(0);
        } else {
            player.setVolume(1);
        }
    }

    @ReactProp(name = "onMount")
    public void setOnMount(RNFCVideoPlayer player, boolean value) {
        if (value)
            player.start();
    }

    @ReactProp(name = "playbackRate")
    public void setPlaybackRate(RNFCVideoPlayer player, float rate) {
        player.setPlaybackRate(rate);
    }

    @ReactProp(name = "resizeMode")
    public void setResizeMode(RNFCVideoPlayer player, String resizeMode) {
        // A null mode is mapped to the empty string because switching on a null String throws
        // NullPointerException; it then takes the default branch.
        switch (resizeMode == null ? "" : resizeMode) {
            // Stretches the frame to fill the view while the scaling mode scales to fit.
            case "fill":
                player.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                player.setScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                break;
            // Zooms and crops so the video covers the whole view.
            case "cover":
                player.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                player.setScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                break;
            // Any other value, including null or an unknown string, keeps the full frame visible
            // inside the view.
            default:
                player.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                player.setScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                break;
        }
        // Called once after both modes are set, so the view lays out again with the new pair.
        player.refreshLayout();
    }

    @ReactProp(name = "videoEnhanceEnabled")
    public void setVideoEnhanceEnabled(RNFCVideoPlayer player, boolean enabled) {
        player.setVideoEnhanceEnabled(enabled);
    }

    @ReactProp(name = "videoSource")
    public void setVideoSource(RNFCVideoPlayer player, ReadableMap value) {
        LogInstrumentation.d(TAG, "ReactProp videoSource called" + value);
        // Runs before the null check so that a cleared source also unregisters the old listener.
        // Otherwise that listener could still set an obs view on a VideoSource that is no longer
        // in use.
        removeObsViewListener(player);
        if (value == null) {
            return;
        }
        VideoSource videoSource = Converters.toVideoSource(value, applicationContext.getPackageName());
        if (value.hasKey("obsView")) {
            // The obsView entry must be a map holding a nativeID string; that id is the only one
            // the listener waits for.
            String nativeID = value.getMap("obsView").getString("nativeID");
            var viewTagSet = new HashSet<String>();
            viewTagSet.add(nativeID);
            // The lambda captures this call's videoSource, so a match updates only the source
            // loaded below. The view is held through a WeakReference, so the source does not keep
            // it alive.
            ReactFindViewUtil.OnMultipleViewsFoundListener listener = (v, viewId) -> {
                if (viewId.equals(nativeID)) {
                    videoSource.setObsView(new WeakReference<>(v));
                }
            };
            ReactFindViewUtil.addViewsListener(listener, viewTagSet);
            // Stored so that the next source change or onDropViewInstance can unregister exactly
            // this listener.
            obsViewListeners.put(player, listener);
        }
        // Always forces a load. The obs view may be attached later, when the listener finds the
        // view after loading has begun.
        player.load(true, videoSource);
    }

    @ReactProp(name = "videoToken")
    public void setVideoToken(RNFCVideoPlayer player, String value) {
        player.setVideoToken(value);
    }

    @ReactProp(name = "volume")
    public void setVolume(RNFCVideoPlayer player, float volume) {
        player.setVolume(volume);
    }

    @NonNull
    @Override
    public RNFCVideoPlayer createViewInstance(@NonNull ThemedReactContext themedReactContext) {
        // save a reference to application context
        if (FCVideoPlayerManager.applicationContextRef == null) {
            // Set only while the shared reference is null, so the first manager to create a view
            // supplies it and later calls leave it unchanged.
            FCVideoPlayerManager.applicationContextRef = new WeakReference<>(applicationContext);
        }

        RNFCVideoPlayer player = new RNFCVideoPlayer(themedReactContext, applicationContext);
        // Each player is started as soon as it is created; the onMount prop can call start again.
        player.start();

        return player;
    }

    @Override
    public void onDropViewInstance(@NonNull RNFCVideoPlayer view) {
        // The view is cleaned up after the superclass handling: its obs-view listener is
        // unregistered first, then the player is released.
        super.onDropViewInstance(view);
        removeObsViewListener(view);
        view.release();
    }

    private void removeObsViewListener(RNFCVideoPlayer player) {
        // Removing the entry and unregistering together keeps the map and the registered listeners
        // in step; a player with no entry is a no-op.
        ReactFindViewUtil.OnMultipleViewsFoundListener previous = obsViewListeners.remove(player);
        if (previous != null) {
            ReactFindViewUtil.removeViewsListener(previous);
        }
    }

    @Override
    public void receiveCommand(RNFCVideoPlayer view, int commandId, @Nullable ReadableArray args) {
        Assertions.assertNotNull(view);
        // Both are asserted even for commands that take no arguments, so JavaScript must still
        // send an array, which may be empty.
        Assertions.assertNotNull(args);
        switch (commandId) {
            case COMMAND_SET_FULLSCREEN:
                //noop
                break;
            case COMMAND_SEEK_TO:
                // Seconds from JavaScript become whole milliseconds, truncated: 12.5 gives 12500
                // and 1.2349 gives 1234.
                view.seekTo((int) (args.getDouble(0) * 1000));
                break;
            case COMMAND_PLAY_VIDEO:
                // Element 0 is the force flag and element 1 the source map; only the map is
                // converted here.
                VideoSource videoSource = Converters.toVideoSource(args.getMap(1), applicationContext.getPackageName());
                playVideo(view, args.getBoolean(0), videoSource);
                break;
            case COMMAND_ANALYTICS_CONTEXT:
                // The analytics map is passed as a HashMap built from the readable map.
                view.updateAnalyticsContext(args.getMap(0).toHashMap());
                break;
            case COMMAND_CLEAR_VIDEO_SESSION:
                view.clearAnalyticsVideoSession(Converters.toVideoSource(args.getMap(0), applicationContext.getPackageName()));
                break;
            case COMMAND_CAST_CLICK:
                // noop
                break;
            case COMMAND_BIT_RATE:
                // The bit rate arrives as a double and is truncated to an int.
                view.setBitRate((int) args.getDouble(0));
                break;
            case COMMAND_DESTROY:
                // noop
                break;
            case COMMAND_AD_CLICKED:
                view.reportAdClick();
                break;
            case COMMAND_STOP_PLAYBACK:
                view.stopPlayback(Converters.toVideoSource(args.getMap(0), applicationContext.getPackageName()));
                break;
            case SEEK_TO_LIVE:
                view.seekToLive();
                break;
            case COMMAND_BIT_RATE_RANGE:
                // Element 0 is the minimum and element 1 the maximum bit rate, each truncated to
                // an int.
                view.setBitRateRange((int) args.getDouble(0), (int) args.getDouble(1));
                break;
            case COMMAND_MAX_BIT_RATE:
                // Same effect as the maxBitRate prop: the lower bound is fixed at 0.
                view.setBitRateRange(0, (int) args.getDouble(0));
                break;
            // Ids with no case here, such as COMMAND_SET_FULLSCREEN's neighbours in the noop
            // branches, do nothing and raise no error.
            default:
                break;
        }
    }
}
