/*
 * Shows a horizontal carousel of reels inside a React Native view and auto-advances it, playing
 * one muted video at a time. Construction adds the RecyclerView and posts the setup of its adapter
 * and layout manager, which then calls updatePlayback. updatePlayback runs a single coroutine loop
 * only while the view and window are visible and playback is enabled. Each pass of the loop
 * releases the old player, picks the next slot, scrolls to it and attaches a new player. A manual
 * drag stops the loop and records the slot it lands on, so the restarted loop resumes there, and
 * scroll and click events are sent to JS.
 */
package com.dalvatec.feature.reelssegment

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvatec.R
import com.dalvatec.feature.reels.Reel
import com.dalvatec.feature.reels.ReelsPlayerFactory
import com.dalvatec.feature.reels.createVideoSource
import com.dalvatec.feature.reels.logMessage
import com.dalvatec.feature.reels.toReelProps
import com.dalvatec.utils.remeasureAndLayout
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.alneren.video.base.PlayerView
import jp.alneren.util.Converters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReelsSegmentView(val reactContext: ReactContext) : FrameLayout(reactContext) {

    private lateinit var recyclerView: RecyclerView

    private lateinit var adapter: FCReelsSegmentAdapter

    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Null means no loop is running; startAutoPlay checks this so at most one loop exists.
     */
    private var autoPlayJob: Job? = null

    var playerView: PlayerView? = null

    private var visible = false

    /**
     * Starts at -1, so the first auto-advance picks (-1 + 1) % size = 0.
     */
    private var currentPosition = -1

    private var windowVisible = false

    @Suppress("PropertyName")
    var reels = arrayListOf<Reel>()

    private var playbackEnabled = true

    /**
     * Slot picked by a manual drag; NO_POSITION (-1) means none, and the loop then advances by
     * one.
     */
    private var slotPosition = -1

    @Suppress("PropertyName")
    private var userId: String = ""

    private val eventEmitter = { eventName: String, eventMap: Map<String, Any?> ->
        emitEvent(eventName, eventMap)
    }

    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The adapter and layout manager are set up later in a posted task, so they are
        // uninitialized until that task runs.
        setupRecyclerView()
    }

    private fun createPlayer() {
        // Precondition: currentPosition must be a valid index into adapter.reels, or the reel
        // lookup below throws.
        playerView = ReelsPlayerFactory.createPlayerView(
            reactContext,
            ::emptyCallback,
            ::hideHolderPlayer,
            loadPlayerImmediate = true,
            minPlaybackMs = 8000,
            minPlaybackRebufferMs = 8000
        ).apply {
            // When the holder at this position is not bound, the player plays but is not attached
            // to any item.
            getViewHolder(currentPosition)?.attachPlayer(this)
            volume = 0f

            setVideoSource(createVideoSource(
                reel = adapter.reels[currentPosition],
                videoKey = "",
                userId = userId,
                offset = currentPosition
            ))

            play()
            this@ReelsSegmentView.remeasureAndLayout()
        }
    }

    private fun hideHolderPlayer() {
        getViewHolder(currentPosition)?.hidePlayer()
    }

    private fun emptyCallback(){}

    private fun startAutoPlay() {
        if (autoPlayJob == null) {
            eventEmitter("onSectionImpression", emptyMap())
            // Moves to the slot the user scrolled to, or else the next reel, and plays it
            autoPlayJob = GlobalScope.launch(Dispatchers.Main) {
                // Timing: 1 s before the first pass, then each pass takes 300 ms of scrolling plus
                // 5 s of playback. With 3 reels the order is 0, 1, 2, 0, and so on.
                delay(AUTO_PLAY_INITIAL_DELAY_MS)
                while(true) {
                    if(adapter.reels.isNotEmpty()) {
                        // Runs before currentPosition changes, so the player is removed from the
                        // holder it was attached to.
                        releasePlayer()
                        // For example, after a drag onto slot 2 this plays 2, clears the slot, and
                        // the next pass plays 3 % size.
                        currentPosition = if (slotPosition != RecyclerView.NO_POSITION) slotPosition else (currentPosition + 1) % adapter.reels.size
                        slotPosition = RecyclerView.NO_POSITION
                        recyclerView.smoothScrollToPosition(currentPosition)
                        // Gives the smooth scroll time to bring the target holder on screen before
                        // createPlayer looks it up.
                        delay(SMOOTH_SCROLL_DELAY_MS)
                        createPlayer()
                    }
                    delay(AUTO_PLAY_RECREATION_DELAY_MS)
                }
            }
            remeasureAndLayout()
        }
    }

    private fun addScrollListener() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Tells a user drag apart from a programmatic scroll when the scroll event is
            // reported.
            private var isDragging = false

            // Last horizontal delta, read at idle to report direction; zero or negative is
            // reported as left.
            private var dx = 0

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                logMessage(Log.INFO,"addOnScrollListener $newState")
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        isDragging = true
                        // Stops the loop so it does not scroll against the user.
                        stopAutoPlay()
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val previousPos = currentPosition
                        if (isDragging) {
                            // The first visible item becomes the slot. updatePlayback restarts the
                            // loop, which plays this slot after the 1 s initial delay.
                            slotPosition = layoutManager.findFirstVisibleItemPosition()
                            updatePlayback()
                        }
                        val direction = if (dx > 0) "right" else "left"
                        eventEmitter(
                            "onItemScroll",
                            mapOf(
                                "direction" to direction,
                                "slotPosition" to slotPosition,
                                "previousPos" to previousPos,
                                "scrollType" to if (isDragging) "manual" else "auto"
                            )
                        )
                        isDragging = false
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                this.dx = dx
            }
        })
    }

    private fun updatePlayback() {
        // visible and windowVisible both start false, so nothing plays until both visibility
        // callbacks report VISIBLE.
        if (windowVisible && visible && playbackEnabled) {
            startAutoPlay()
        } else {
            stopAutoPlay()
        }
    }

    private fun stopAutoPlay() {
        // Only pauses the player; releasing it is left to the next loop pass or a later release.
        autoPlayJob?.apply {
            cancel()
            playerView?.pause()
        }
        autoPlayJob = null
    }

    private fun releasePlayer() {
        playerView?.run {
            pause()
            clearSurface()
            getViewHolder(currentPosition)?.removePlayer()
            clear()
        }
        playerView = null
    }

    private fun emitEvent(eventName: String, eventMap: Map<String, Any?>) {
        // id is this view's id, which the receiving JS side uses to route the event to this
        // component.
        GlobalScope.launch {
            reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, eventName, Converters.toWritableMap(eventMap))
        }
    }

    /**
     * Returns null when the position is -1 or its item is not currently bound.
     */
    private fun getViewHolder(position: Int) = recyclerView.findViewHolderForAdapterPosition(position) as FCReelsSegmentAdapter.ViewHolder?

    private fun setupRecyclerView() = RecyclerView(reactContext).apply {
        clipToPadding = false
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Combined with clipToPadding = false, items scroll through the side padding instead of
        // being clipped at it.
        setPadding(resources.getDimension(R.dimen.dimenSlot1).toInt(), 0, resources.getDimension(R.dimen.dimenSlot3).toInt(), 0)
        recyclerView = this
        post { initRecyclerView() }
        this@ReelsSegmentView.addView(recyclerView)
        this@ReelsSegmentView.remeasureAndLayout()
    }

    private fun initRecyclerView() {
        layoutManager = LinearLayoutManager(reactContext, RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        adapter = FCReelsSegmentAdapter(context = reactContext, ::onReelClicked)
        // Hands over any reels set by updateReels before the adapter existed.
        adapter.reels = reels
        recyclerView.adapter = adapter
        addScrollListener()
        updatePlayback()
        remeasureAndLayout()
    }

    @Suppress("unused")
    fun updateReels(reels: List<Reel>) {
        // An empty list is ignored, so the previous reels stay shown.
        if(reels.isNotEmpty()){
            if(::adapter.isInitialized) {
                adapter.reels = ArrayList(reels)
            } else {
                this.reels = ArrayList(reels)
            }
            remeasureAndLayout()
        }
    }

    private fun onReelClicked(reel: Reel) {
        // The loop stays stopped until updatePlayback runs again, for example after a drag or a
        // visibility change.
        stopAutoPlay()
        eventEmitter("onReelClicked", reel.toReelProps())
    }

    @Suppress("unused")
    fun setPlaybackEnabled(playbackEnabled: Boolean?) {
        // Null is ignored and keeps the current setting.
        playbackEnabled?.let {
            this.playbackEnabled = it
            updatePlayback()
        }
    }

    fun setUserId(uid: String) {
        // Affects only video sources created after this call.
        userId = uid
    }

    companion object {
        const val SMOOTH_SCROLL_DELAY_MS = 300L
        const val AUTO_PLAY_INITIAL_DELAY_MS = 1_000L
        const val AUTO_PLAY_RECREATION_DELAY_MS = 5_000L
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        logMessage(Log.INFO, "reels_log onViewVisibilityChanged ${visibility == View.VISIBLE}")
        super.onVisibilityChanged(changedView, visibility)
        visible = visibility == View.VISIBLE
        updatePlayback()
    }

    override fun onWindowVisibilityChanged(windowStatus: Int) {
        logMessage(Log.INFO, "reels_log onwindowvisibilitychanged ${windowStatus == 0}")
        super.onWindowVisibilityChanged(windowStatus)
        // 0 equals View.VISIBLE.
        windowVisible = windowStatus == 0
        updatePlayback()
    }
}
