/*
 * Feeds a vertically paged list of short videos, giving each page its own player, like, mute and
 * share controls, and forwarding user actions to the callbacks passed to the constructor. The page
 * attached last becomes the current one: attaching starts its player, records it in
 * currentHolderRef and currentPosition, and reports the move through onReelSwiped. Detaching
 * silences and pauses that page's player. pauseCurrent, resumeCurrent and the release methods let
 * the host stop and restart the current page, and releasePlayer must be followed by createPlayer
 * before a holder can play again. Analytics sessions are kept per adapter position and are created
 * and cleared on a background thread.
 */
package com.dalvatec.feature.reels

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalvatec.R
import com.dalvatec.utils.expandTouchArea
import com.alneren.video.FCVideoPlayerManager
import com.alneren.video.base.PlayerView
import com.alneren.video.base.VideoSource
import com.alneren.video.events.VideoAnalyticsSession
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ViewPager2Adapter(
    private val context: Context,
    var mediaSessionId: String,
    private val onReelLiked: (reel: Reel) -> Unit,
    private val onReelShare: (reel: Reel) -> Unit,
    private val onReelMute: (reel: Reel, mute: Boolean) -> Unit,
    private val onReelSwiped: (reel: Reel, direction: Int, currentReel: Reel, currentReelPosition: Int) -> Unit,
    private val onChannelBack: (reel: Reel) -> Unit
) : RecyclerView.Adapter<ViewPager2Adapter.ViewHolder>() {
    /**
     * Weak references let recycled holders be collected; releaseAllHolders skips any entry whose
     * holder is already gone.
     */
    private val holderRefs = arrayListOf<WeakReference<ViewHolder>>()
    private val reels = arrayListOf<Reel>()
    /**
     * Shared by every page, so a mute toggled on one page carries over to the next page that is
     * attached.
     */
    private var muted = false
    private var currentHolderRef: WeakReference<ViewHolder>? = null
    /**
     * -1 means no page has been attached yet; pauseCurrent and resumeCurrent skip analytics while
     * it holds that value.
     */
    private var currentPosition = -1
    /**
     * Keyed by adapter position and written from IO coroutines, so every access locks the map.
     */
    private val analyticsSessions = hashMapOf<Int, VideoAnalyticsSession>()
    private var enabled = true
    /**
     * When false, attaching a page neither starts playback nor changes the current page.
     */
    var playOnAttach = true
    /**
     * Passed to each video source and also checked in updateLikeState, where an empty value keeps
     * the stored like state false.
     */
    var filter = ""

    class ViewHolder(itemView: View, private val context: Context) :
        RecyclerView.ViewHolder(itemView) {
        var playerView: PlayerView? = null
            private set
        var videoSource: VideoSource? = null
        val titleView: TextView = itemView.findViewById(R.id.idUpperW)
        val subtitleView: TextView = itemView.findViewById(R.id.idUpperV)
        val thumbnailView: ImageView = itemView.findViewById(R.id.idLowerR)
        val cardView: CardView = itemView.findViewById(R.id.idLowerS)
        val likeButton: ToggleButton = itemView.findViewById(R.id.idUpperR)
        val muteButton: ToggleButton = itemView.findViewById(R.id.idUpperS)
        val shareButton: ImageView = itemView.findViewById(R.id.idLowerW)
        val channelView: View = itemView.findViewById(R.id.idUpperD0)
        val heartIcon: ImageView = itemView.findViewById(R.id.idLowerU)
        val playPauseIcon: ImageView = itemView.findViewById(R.id.idLowerV)
        private val loader: ProgressBar = itemView.findViewById(R.id.idUpperO)
        private val overlayIcon: ImageView = itemView.findViewById(R.id.idLowerT)
        private val overlayText: TextView = itemView.findViewById(R.id.idUpperT)
        val progressBar: ProgressBar = itemView.findViewById(R.id.idUpperN)
        val likeCountView: TextView = itemView.findViewById(R.id.idUpperU)
        private val container: LinearLayout = itemView.findViewById(R.id.idUpperP)
        private var progressAnimator: ValueAnimator? = null
        private val hideLoaderAction = { hideLoader() }
        private val showOverlayAction = { showOverlay() }
        /**
         * Passed to the player factory, so it must be initialized above the init block. The same
         * holds for hideLoaderAction, showOverlayAction and container.
         */
        private val progressStartAction = { currentPosition: Int, duration: Int ->
            startProgress(
                currentPosition,
                duration
            )
        }

        /**
         * Kotlin runs property initializers and init blocks in declaration order, so the player is
         * built as soon as the holder exists.
         */
        init {
            createPlayer()
        }

        private val cancelAction = { cancelProgressAnimation() }

        private fun cancelProgressAnimation() {
            progressAnimator?.cancel()
            progressAnimator = null
        }

        private fun hideLoader() {
            loader.visibility = View.GONE
        }

        fun showLoader() {
            loader.visibility = View.VISIBLE
        }

        private fun showOverlay() {
            overlayIcon.visibility = View.VISIBLE
            overlayText.visibility = View.VISIBLE
        }

        fun hideOverlay() {
            overlayIcon.visibility = View.GONE
            overlayText.visibility = View.GONE
        }

        /**
         * Example: a position of 3000 with a duration of 10000 sets the bar's max to 10000 and
         * animates it linearly from 3000 to 4500 over 1.5 seconds, after cancelling any earlier
         * animation.
         */
        private fun startProgress(currentPosition: Int, duration: Int) {
            progressBar.max = duration
            cancelProgressAnimation()
            progressAnimator = ValueAnimator.ofInt(currentPosition, currentPosition + 1500)
                .apply {
                    interpolator = LinearInterpolator()
                    startDelay = 0L
                    this.duration = 1500L

                    addUpdateListener {
                        progressBar.progress = it.animatedValue as Int
                    }

                    start()
                }
        }

        /**
         * After this, playerView is null and createPlayer builds a new player on the next bind or
         * resume.
         */
        fun releasePlayer() {
            playerView?.pause()
            playerView?.clear()
            container.removeView(playerView)
            playerView = null
        }

        /**
         * Returns early if a player exists, so repeated binds reuse the same player; a new one is
         * added as the container's first child.
         */
        fun createPlayer() {
            if (playerView != null) return
            val player =
                ReelsPlayerFactory.createPlayer(
                    context,
                    hideLoaderAction,
                    showOverlayAction,
                    progressStartAction,
                    400f
                )
            playerView = player
            container.addView(player, 0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layoutSlot12, parent, false)

        return ViewHolder(view, context).apply {
            holderRefs.add(WeakReference(this))
        }
    }

    /**
     * Also ends the analytics session stored for the current position.
     */
    fun pauseCurrent() {
        val playerView = getCurrentPlayerView()
        playerView?.pause()
        if (currentPosition != -1) playerView?.videoSource?.let {
            clearAnalyticsSession(it, currentPosition)
        }
    }

    /**
     * Rebuilds the player first in case releaseCurrentHolder or releaseAllHolders dropped it, then
     * restarts the current source from 0 and opens a fresh analytics session.
     */
    fun resumeCurrent() {
        currentHolderRef?.get()?.createPlayer()
        val source = currentHolderRef?.get()?.videoSource ?: return
        getCurrentPlayerView()?.apply {
            this.setVideoSource(source)
            this.seekTo(0)
            this.play()
            if (this@ViewPager2Adapter.currentPosition != -1) this.videoSource?.let {
                createAnalyticsSession(
                    it,
                    this,
                    this@ViewPager2Adapter.currentPosition
                )
            }
        }
    }

    /**
     * A null count is treated as 0, so unliking a reel with no count sets it to -1; the rebind
     * redraws the button and the count.
     */
    fun setCurrentReelLiked(liked: Boolean) {
        if (currentPosition < 0 || currentPosition >= reels.size) return
        val reel = reels[currentPosition]
        reel.isLiked = liked
        reel.likeCount = (reel.likeCount ?: 0) + if (liked) 1 else -1
        notifyItemChanged(currentPosition)
    }

    override fun getItemCount(): Int = reels.size

    fun reelCount(): Int = reels.size

    fun addReels(newReels: List<Reel>) {
        reels.addAll(newReels)
    }

    fun releaseCurrentHolder() {
        currentHolderRef?.get()?.releasePlayer()
        currentHolderRef = null
    }

    fun releaseAllHolders() {
        holderRefs.forEach { it.get()?.releasePlayer() }
    }

    fun clearReels() {
        reels.clear()
        notifyDataSetChanged()
    }

    /**
     * Listeners are set again on every bind so they capture this position's reel rather than the
     * one a recycled holder last showed.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reel = reels[position]
        holder.createPlayer()
        holder.titleView.text = reel.title
        holder.subtitleView.text = reel.subtitle
        holder.thumbnailView.context.run {
            Glide
                .with(holder.thumbnailView.context)
                .load(reel.thumbnailUrl)
                .into(holder.thumbnailView)
        }
        // A ToggleButton changes its checked state before its click listener runs, so onReelMute
        // receives the value just stored in muted.
        holder.muteButton.setOnCheckedChangeListener { _, checked ->
            muted = checked
            applyMuteVolume(holder.playerView)
        }
        holder.muteButton.setOnClickListener {
            onReelMute(reel, muted)
        }
        holder.muteButton.expandTouchArea(12f)
        // By the time this runs the button has already toggled, so isChecked is the requested new
        // state.
        holder.likeButton.setOnClickListener {
            updateLikeState(holder, reel, holder.likeButton.isChecked)
        }
        holder.likeCountView.text =
            reel.likeCount?.let { formatCount(it) }
                ?: holder.likeCountView.context.getString(R.string.stringSlot2)
        holder.cardView.visibility = if (reel.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.thumbnailView.setOnClickListener { onChannelBack(reel) }
        holder.subtitleView.setOnClickListener { onChannelBack(reel) }
        holder.shareButton.setOnClickListener { onReelShare(reel) }
        holder.shareButton.expandTouchArea(12f)
        holder.likeButton.isChecked = reel.isLiked
        holder.likeButton.expandTouchArea(12f)
        holder.hideOverlay()
        holder.showLoader()
        // A new source is built on every bind, and the loader shows and the overlay hides until
        // the player callbacks change them.
        holder.videoSource =
            createVideoSource(reel, mediaSessionId, filter = filter, position = position)
        holder.playerView?.setVideoSource(holder.videoSource!!)
        holder.channelView.setOnTouchListener(
            TapListener(holder.channelView.context, {
                togglePlayback(holder)
            }, {
                // Only likes, never unlikes, so repeating this gesture keeps the reel liked while
                // the heart still flashes each time.
                if (!reel.isLiked) updateLikeState(holder, reel, true)
                holder.heartIcon.flashAndFade()
            })
        )
    }

    /**
     * Treats the page that was just attached as the one being viewed: it restarts from 0 with the
     * shared mute state applied.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (playOnAttach) {
            holder.playerView?.apply {
                videoSource?.let {
                    createAnalyticsSession(
                        it,
                        this,
                        holder.adapterPosition
                    )
                }
            }
            currentHolderRef = WeakReference(holder)
            holder.playerView?.stop()
            holder.playerView?.seekTo(0)
            holder.playerView?.play()
            holder.progressBar.progress = 0
            holder.muteButton.isChecked = muted
            applyMuteVolume(holder.playerView)
            // Example: moving from page 2 to page 3 calls onReelSwiped(reels[3], 3, reels[2], 2);
            // on the first attach fromPosition is -1 and no call is made.
            val fromPosition = currentPosition
            (holder.adapterPosition).also { currentPosition ->
                if (fromPosition != -1 && fromPosition < reels.size) {
                    onReelSwiped(
                        reels[currentPosition],
                        currentPosition,
                        reels[fromPosition],
                        fromPosition
                    )
                }
                // The lambda parameter shadows the field, so this.currentPosition is required to
                // update the adapter's state.
                this.currentPosition = currentPosition
            }
        }
    }

    private fun createAnalyticsSession(
        videoSource: VideoSource,
        playerView: PlayerView,
        position: Int
    ) {
        // The session is built off the main thread and stored under the position it was created
        // for, replacing any earlier session for that position.
        GlobalScope.launch(Dispatchers.IO) {
            val session = FCVideoPlayerManager.getInstance().analyticsManager
                .createSession(videoSource, playerView)
            synchronized(analyticsSessions) { analyticsSessions[position] = session }
        }

    }

    /**
     * The session is taken out of the map under the lock, so only one caller can clear a given
     * session.
     */
    private fun clearAnalyticsSession(videoSource: VideoSource, position: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            val analyticsSession = synchronized(analyticsSessions) { analyticsSessions.remove(position) }
            analyticsSession?.clearSession(videoSource)
        }
    }

    private fun getCurrentPlayerView(): PlayerView? =
        currentHolderRef?.get()?.playerView

    private fun applyMuteVolume(playerView: PlayerView?) {
        playerView?.volume = if (muted) 0f else 1f
    }

    /**
     * Volume is zeroed before pausing so a page being swiped away makes no sound, and its
     * analytics session for this position is ended.
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        holder.playerView?.apply {
            volume = 0F
            pause()
            clearSurface()
        }
        holder.adapterPosition.also {
            holder.playerView?.videoSource?.let { player ->
                clearAnalyticsSession(videoSource = player, it)
            }
        }
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * The callback gets a copy carrying the requested state, while the reel keeps the filtered
     * state shown by the button. Example: with a non-empty filter and a count of 5, liking sets
     * the count to 6 and unliking sets it to 4.
     */
    private fun updateLikeState(holder: ViewHolder, reel: Reel, isLiked: Boolean) {
        reel.isLiked = filter.isNotEmpty() && isLiked
        val currentCount = reel.likeCount ?: 0
        if (filter.isNotEmpty()) reel.likeCount = if (isLiked) currentCount + 1
        else currentCount - 1
        holder.likeButton.isChecked = reel.isLiked
        holder.likeCountView.text = formatCount(reel.likeCount ?: 0)
        onReelLiked(reel.copy().apply { this.isLiked = isLiked })
    }

    private fun togglePlayback(holder: ViewHolder) {
        // The icon shown depends on whether it plays.
        val icon = if (holder.playerView?.isPlaying() == true) {
            holder.playerView?.pause()
            R.drawable.drawableSlot6
        } else {
            holder.playerView?.play()
            R.drawable.drawableSlot7
        }
        holder.playPauseIcon.setImageResource(icon)
        holder.playPauseIcon.flashAndFade()
    }

    /**
     * Makes the view fully visible, then fades it to transparent after 800 ms; the view stays
     * VISIBLE at alpha 0.
     */
    private fun View.flashAndFade() {
        visibility = View.VISIBLE
        alpha = 1f
        animate().alpha(0f).setStartDelay(800L)
    }
}
