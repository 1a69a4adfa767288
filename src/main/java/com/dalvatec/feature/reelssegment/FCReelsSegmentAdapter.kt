/*
 * Shows reels as rows with a title and a Glide-loaded thumbnail. A tap on a row passes that reel
 * to the onReelClick callback. Each ViewHolder also has a player container. A PlayerView can be
 * placed there and faded in, hidden while staying attached, or removed. Assigning reels replaces
 * the list and rebinds every row.
 */
package com.dalvatec.feature.reelssegment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalvatec.R
import com.dalvatec.feature.reels.Reel
import com.alneren.video.base.PlayerView

class FCReelsSegmentAdapter(
    private val context: Context,
    private val onReelClick: (Reel) -> Unit
) : RecyclerView.Adapter<FCReelsSegmentAdapter.ViewHolder>() {
    /**
     * Replacing the list calls notifyDataSetChanged, so every visible row is rebound; editing the
     * list in place does not refresh the rows.
     */
    var reels: ArrayList<Reel> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class ViewHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {
        private val playerContainer = itemView.findViewById<LinearLayout>(R.id.player_container)

        val clickArea = itemView.findViewById<ConstraintLayout>(R.id.reel_container)
        val thumbnailView = itemView.findViewById<ImageView>(R.id.thumbnail)
        val titleView = itemView.findViewById<TextView>(R.id.title)

        fun attachPlayer(playerView: PlayerView) {
            // The player starts fully transparent so the animation below fades it in over 1000 ms.
            playerView.alpha = 0f
            playerContainer.visibility = View.VISIBLE
            // Index 0 places the player before any other child already in the container.
            playerContainer.addView(
                playerView,
                0
            )
            playerView.animate().alpha(1f).setDuration(1000)
        }

        /**
         * Only hides the container; the player view stays attached, unlike removePlayer, which
         * detaches every child.
         */
        fun hidePlayer() {
            playerContainer.visibility = View.GONE
        }

        fun removePlayer() {
            playerContainer.removeAllViews()
            playerContainer.visibility = View.GONE
        }
    }

    private fun notifyReelClicked(reel: Reel, it: View?) {
        onReelClick(reel)
    }

    override fun getItemCount(): Int {
        return reels.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reel = reels[position]
        holder.titleView.text = reel.getTitle()
        Glide.with(context)
            .load(reel.getThumbnail())
            .into(holder.thumbnailView)
        // The listener is set again on each bind, so a recycled row reports the reel it now shows,
        // not an earlier one.
        holder.clickArea.setOnClickListener {
            notifyReelClicked(reel, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_reel_segment, parent, false), context
        )
    }
}
