/*
 * Exposes ReelsSegmentView to React Native under the name RNFCReelsSegmentScreen. JavaScript
 * commands are matched from name to id by getCommandsMap and then dispatched in receiveCommand.
 * That method updates the reel list, the user id or the playback flag on the view. Three direct
 * events are registered so the view can send click, scroll and impression events back to
 * JavaScript.
 */
package com.dalvatec.feature.reelssegment

import com.dalvatec.feature.reels.utils.parseReels
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager

class FCReelsSegmentPageManager(
    private val reactContext: ReactContext
) : ViewGroupManager<ReelsSegmentView>() {
    private val SEGMENT_NAME = "RNFCReelsSegmentScreen"

    override fun getName(): String {
        return SEGMENT_NAME
    }


    override fun createViewInstance(themeContext: ThemedReactContext): ReelsSegmentView {
        return ReelsSegmentView(themeContext)
    }

    override fun receiveCommand(root: ReelsSegmentView, commandId: Int, args: ReadableArray?) {
        when (commandId) {
            // Null args skip the update. Otherwise the view gets whatever parseReels returns,
            // which may be an empty or partial list.
            ReelSegmentCommands.UPDATE_REELS -> {
                args?.let {
                    root.updateReels(parseReels(args))
                }
            }
            ReelSegmentCommands.UPDATE_USER_ID ->{
                args?.let {
                    // A null string at index 0 leaves the user id unchanged.
                    it.getString(0)?. let{
                        root.setUserId(it)
                    }
                }
            }
            ReelSegmentCommands.ON_PLAYBACK_ENABLED -> {
                // Unlike the other commands, null args still reach the view, as a null flag.
                root.setPlaybackEnabled(args?.getBoolean(0))
            }
            else -> {}
        }
    }

    /**
     * JavaScript sends commands by these names; React Native turns each into its integer id, which
     * receiveCommand then switches on.
     */
    override fun getCommandsMap(): MutableMap<String, Int>? {
        return mutableMapOf<String, Int>().apply {
            put(ReelSegmentCommands.UPDATE_REELS_COMMAND, ReelSegmentCommands.UPDATE_REELS)
            put(ReelSegmentCommands.UPDATE_USER_ID_COMMAND, ReelSegmentCommands.UPDATE_USER_ID)
            put(ReelSegmentCommands.ON_PLAYBACK_ENABLED_COMMAND, ReelSegmentCommands.ON_PLAYBACK_ENABLED)
        }
    }

    /**
     * Each event's registration name equals its own key, so the JavaScript prop names are the same
     * strings, for example onReelClicked.
     */
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any>? {
        return mutableMapOf<String, Any>().apply {
            put(
                ReelSegmentEvents.ON_REEL_CLICKED,
                MapBuilder.of(
                    "registrationName",
                    ReelSegmentEvents.ON_REEL_CLICKED
                )
            )
            put(
                ReelSegmentEvents.ON_REEL_SCROLLED,
                MapBuilder.of(
                    "registrationName",
                    ReelSegmentEvents.ON_REEL_SCROLLED
                )
            )
            put(
                ReelSegmentEvents.ON_IMPRESSION,
                MapBuilder.of(
                    "registrationName",
                    ReelSegmentEvents.ON_IMPRESSION
                )
            )
        }
    }

}
