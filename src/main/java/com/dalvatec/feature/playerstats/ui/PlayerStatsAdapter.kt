/*
 * Renders one RecyclerView row per player: avatar, name, team badge, optional status and a
 * horizontally scrolling strip of stat cells. Each row reports its horizontal scroll, tagged with
 * its scroll view's id, and on attach is scrolled to the X that horizontalScroller holds, so all
 * rows share one position. A stat cell shows one of three things: an icon looked up by key in
 * playerPerformanceResourceMap, a plain value, or, for data point key "5", a split string parsed
 * into coloured chips with arrows. Child views inside a row are rebound in place, and new ones are
 * inflated only when more are needed. updatePlayerStats swaps the list contents and dispatches a
 * DiffUtil result.
 */
package com.dalvatec.feature.playerstats.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalvatec.R
import com.dalvatec.StatsPlayerListingQuery
import com.dalvatec.databinding.ItemPlayerStatsBinding
import com.dalvatec.databinding.ItemPlayerStatsInfoBinding
import com.dalvatec.databinding.ItemTextBinding
import com.dalvatec.utils.dpToPx
import com.dalvatec.utils.viewutils.CustomHorizontalScrollView
import com.dalvatec.utils.viewutils.HorizontalScroller

/**
 * playerStats is mutated in place by updatePlayerStats, which casts it to ArrayList, so the list
 * passed in must be one.
 */
class PlayerStatsAdapter(
    val playerStats: List<StatsPlayerListingQuery.Player>,
    private val playerPerformanceResourceMap : HashMap<String,String>,
    val horizontalScrollListener: IHorizontalScrollListener,
    private val horizontalScroller: HorizontalScroller,
    private val onPlayerProfileClicked: (playerId: String) -> Unit,
) : RecyclerView.Adapter<PlayerStatsAdapter.PlayerStatsViewHolder>() {

    /**
     * Called on every scroll change of any row, with the id of the scroll view that moved and its
     * new offsets.
     */
    interface IHorizontalScrollListener {
        fun onHorizontalScroll(viewId: Int, scrollX: Int, scrollY: Int)
    }

    // Reports taps on the row and forwards its horizontal scroll changes
    private fun setupListeners(binding: ItemPlayerStatsBinding, viewholder: PlayerStatsViewHolder) {
        binding.bottomDivider.setOnClickListener {
            // The position is read at tap time rather than captured at creation, because the
            // holder is recycled across positions; NO_POSITION means the holder is not currently
            // bound to an adapter slot, so the tap is dropped.
            val position = viewholder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            onPlayerProfileClicked.invoke(playerStats[position].basicInfo.id)
        }
        // Set once per holder; the binding's scroll view is the one reported, whichever player the
        // holder currently shows.
        binding.scrollView.setListener(object : CustomHorizontalScrollView.OnScrollChangedListener {
            override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
                horizontalScrollListener.onHorizontalScroll(binding.scrollView.id, x, y)
            }
        })
    }

    override fun getItemCount(): Int {
        return playerStats.size
    }

    /**
     * Filled in onBindViewHolder; an entry is overwritten when its position is bound again and is
     * never removed here.
     */
    private val scrollViewsByPosition: HashMap<Int, HorizontalScrollView> =
        HashMap<Int, HorizontalScrollView>()

    /**
     * Returns null for a position that has never been bound.
     */
    fun getScrollView(position: Int): HorizontalScrollView? {
        return scrollViewsByPosition[position]
    }

    override fun onBindViewHolder(holderPlayerStats: PlayerStatsViewHolder, position: Int) {
        scrollViewsByPosition[position] = holderPlayerStats.binding.scrollView
        holderPlayerStats.bind(position, playerStats[position], playerPerformanceResourceMap)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerStatsViewHolder {
        val binding = ItemPlayerStatsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Listeners are attached once per holder instead of on every bind, since they look up the
        // position and data only when they fire.
        return PlayerStatsViewHolder(binding).also {
            setupListeners(it.binding, it)
        }
    }

    override fun onViewAttachedToWindow(holderPlayerStats: PlayerStatsViewHolder) {
        super.onViewAttachedToWindow(holderPlayerStats)
        // Posted to the main looper so the scroll runs after the current attach pass;
        // HorizontalScrollView clamps scrollTo to its laid-out content width. Only X is shared,
        // and Y is always 0.
        Handler(Looper.getMainLooper()).post {
            // Restore the shared horizontal scroll position
            holderPlayerStats.binding.scrollView.scrollTo(horizontalScroller.getScrollX(), 0)
        }
    }

    fun updatePlayerStats(stats: List<StatsPlayerListingQuery.Player>) {
        // The diff must be computed before clear(): the callback's old list is this same
        // playerStats object, so clearing first would leave nothing to compare.
        val diffCallback = PlayerVmDiffCallback(playerStats, stats)
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        (playerStats as ArrayList).apply {
            clear()
            addAll(stats)
            // Dispatched after the contents are replaced, so rebinds triggered by the update read
            // the new players.
            diffResult.dispatchUpdatesTo(this@PlayerStatsAdapter)
        }
    }

    class PlayerVmDiffCallback(
        private val oldPlayers: List<StatsPlayerListingQuery.Player>,
        private val newPlayers: List<StatsPlayerListingQuery.Player>,
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldPlayers.size

        override fun getNewListSize(): Int = newPlayers.size

        /**
         * Players are the same item when their basicInfo ids match, so a player keeps its row even
         * if the order changes.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldPlayer = oldPlayers[oldItemPosition].basicInfo
            val newPlayer = newPlayers[newItemPosition].basicInfo

            return oldPlayer.id == newPlayer.id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Compares the whole player, including status and data points, so any changed field
            // triggers a rebind of that row.
            return (oldPlayers[oldItemPosition]).equals(newPlayers[newItemPosition])
        }
    }

    class PlayerStatsViewHolder (val binding : ItemPlayerStatsBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Splits on "|" into left and right groups, each split on ",". For "12,D3|4,D5" this gives
         * chips "12, " up, "3 | " down (left colour) and "4, " up, "5" down (right colour). A
         * blank side yields null and is skipped; text after a second "|" is ignored.
         */
        private fun bindSplitValues(dP: String, gp: ViewGroup) {
            val splitValues = dP.split("|")

            val leftValues = splitValues.getOrNull(0)?.ifBlank { null }?.split(",")
            val rightValues = splitValues.getOrNull(1)?.ifBlank { null }?.split(",")

            val leftSpannables = buildSpannablePairs(leftValues, true)
            val rightSpannables = buildSpannablePairs(rightValues, false)

            when {
                leftSpannables != null && rightSpannables != null -> {
                    bindValueViews(gp, leftSpannables + rightSpannables)
                }

                leftSpannables != null -> {
                    bindValueViews(gp, leftSpannables)
                }

                rightSpannables != null -> {
                    bindValueViews(gp, rightSpannables)
                }
            }
        }

        private fun buildSpannablePairs(
            values: List<String>?,
            isAsOrV: Boolean,
        ): List<Pair<SpannableStringBuilder, Boolean>>? {
            // A leading D marks a downward value: it is stripped and flagged true, so "D3" becomes
            // ("3", true) and "7" becomes ("7", false).
            return values?.takeIf { it.isNotEmpty() }?.mapIndexed { index, raw ->
                val parsed = if (raw.startsWith("D")) {
                    raw.drop(1) to true
                } else {
                    raw to false
                }
                val (text, isDownward) = parsed

                // isAsOrV is true for the left group and picks its colour; false picks the
                // right-group colour.
                val colorRes = if (isAsOrV) R.color.splitValueLeft else R.color.splitValueRight
                val spannable = SpannableStringBuilder(text).apply {
                    val color = ContextCompat.getColor(binding.root.context, colorRes)
                    setSpan(
                        ForegroundColorSpan(color),
                        0,
                        text.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The span covers only the value text and is EXCLUSIVE_EXCLUSIVE, so
                    // separators appended afterwards stay uncoloured. The left group's last value
                    // gets " | " to divide it from the right group; every other non-last value
                    // gets ", ".
                    when {
                        index == values.lastIndex && isAsOrV -> append(" | ")
                        index != values.lastIndex -> append(", ")
                    }
                }

                spannable to isDownward
            }
        }


        /**
         * Reuses the group's existing children in order and inflates only when dataList is longer
         * than the child count. The Boolean picks the bottom drawable: true shows the down arrow,
         * false the up arrow.
         */
        private fun bindValueViews(
            gp: ViewGroup,
            dataList: List<Pair<CharSequence, Boolean>>,
        ) {
            val context = gp.context
            val layoutInflater = LayoutInflater.from(context)

            // Hide all previously inflated children
            for (i in 0 until gp.childCount) {
                val child = gp.getChildAt(i)
                child.findViewById<AppCompatTextView>(R.id.valueText).visibility = View.GONE
            }

            // Now show/update only the views we need
            dataList.forEachIndexed { index, (text, color) ->
                val child = gp.getChildAt(index)
                if (child != null) {
                    val tv = child.findViewById<AppCompatTextView>(R.id.valueText)
                    tv.visibility = View.VISIBLE
                    tv.text = text
                    tv.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        if(color) R.drawable.ic_arrow_down else R.drawable.ic_arrow_up
                    )
                } else {
                    // inflate a new view if not already added
                    val itemBinding = ItemTextBinding.inflate(layoutInflater, gp, false)
                    val textView = itemBinding.textView
                    textView.text = text
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        if(color) R.drawable.ic_arrow_down else R.drawable.ic_arrow_up
                    )
                    gp.addView(itemBinding.root)
                }
            }
        }

        private fun applyRowBackground(position: Int) {
            // Parity comes from the low bit: position 4 gives 4 and 1 = 0 (even colour), and
            // position 3 gives 1 (odd colour).
            val backgroundColor = if (position and 1 == 0) {
                // even position
                ContextCompat.getColor(binding.root.context, R.color.rowBackgroundEven)
            } else {
                // odd position
                ContextCompat.getColor(binding.root.context, R.color.rowBackgroundOdd)
            }
            binding.contentLayout.setBackgroundColor(backgroundColor)
        }

        /**
         * A null status hides the score and top divider with INVISIBLE, which keeps their space in
         * the layout.
         */
        private fun bindBasicInfo(basicInfo: StatsPlayerListingQuery.BasicInfo, status: StatsPlayerListingQuery.Status?) {
            val ctx = binding.root.context
            Glide.with(ctx).load(basicInfo.profilePic?.src).into(binding.avatar)
            binding.pointsText.text = basicInfo.type.name
            binding.nameText.text = basicInfo.shortName
            if(status != null) {
                binding.scoreText.visibility = View.VISIBLE
                binding.scoreText.text = status.text
                binding.topDivider.visibility = View.VISIBLE
                // Color.parseColor throws on a string it cannot parse, and the cast needs a
                // GradientDrawable background; either failure is swallowed, leaving the colour the
                // recycled view already had.
                try {
                    (binding.topDivider.background as GradientDrawable).setColor(Color.parseColor(status.color))
                } catch (_: Exception) {
                }
            }
            else {
                binding.topDivider.visibility = View.INVISIBLE
                binding.scoreText.visibility = View.INVISIBLE
            }
            binding.rankText.apply {
                text = basicInfo.teamShortName
                try {
                    setBackgroundColor(Color.parseColor(basicInfo.teamColor))
                }
                catch (_: Exception) {}
            }
        }

        /**
         * Flattens every point of every data point into statsRow children in order, using counter
         * as the child index. For example, data points with 2 and 3 points fill children 0 to 4,
         * and each point is tagged with its parent's key. Existing children are rebound, and
         * missing ones are inflated and appended.
         */
        private fun bindStatPoints(
            dPs: List<StatsPlayerListingQuery.DataPoint?>?,
            playerPerformanceResourceMap  : HashMap<String,String>,
        ) {
            // A null list leaves the stat row untouched; null data points and null point lists
            // contribute no cells.
            dPs ?: return
            var counter = 0
            dPs.forEach { dP ->
                dP?.point?.forEach { point ->
                    var infoView = binding.statsRow.getChildAt(counter)
                    if (infoView != null) {
                        bindStatPoint(playerPerformanceResourceMap, infoView, point, dP.key)
                    } else {
                        infoView = ItemPlayerStatsInfoBinding.inflate(
                            LayoutInflater.from(binding.statsRow.context),
                            binding.statsRow,
                            false,
                        ).root
                        bindStatPoint(playerPerformanceResourceMap, infoView, point, dP.key)
                        binding.statsRow.addView(infoView)
                    }
                    counter++
                }
            }
        }

        fun bind(
            position: Int,
            playersItem: StatsPlayerListingQuery.Player,
            playerPerformanceResourceMap: HashMap<String, String>,
        ) {
            // The row background depends only on position, so it is reapplied on every bind of a
            // recycled holder.
            applyRowBackground(position)
            bindBasicInfo(playersItem.basicInfo, playersItem.status)
            bindStatPoints(playersItem.dataPoints, playerPerformanceResourceMap)
        }

        /**
         * Picks one of three displays. Icon key "none" shows a centred dash. Any other icon key
         * loads the image mapped to that key. With no icon key, the value is shown as text, except
         * for cell key "5", which gets a 200 dp width and split-value chips.
         */
        private fun bindStatPoint(
            playerPerformanceResourceMap: HashMap<String, String>,
            infoView: View,
            point: StatsPlayerListingQuery.Point,
            cellId : String?
        ) {
            val upperL = infoView.findViewById<AppCompatImageView>(R.id.statIcon)
            val lowerL = infoView.findViewById<AppCompatTextView>(R.id.valueText)
            val iKey = point.iconKey
            if (iKey != null) {
                when(iKey) {
                    "none" -> {
                        lowerL.visibility = View.VISIBLE
                        lowerL.text = "-"
                        lowerL.gravity = Gravity.CENTER
                        upperL.visibility = View.INVISIBLE
                    }
                    else -> {
                        lowerL.visibility = View.INVISIBLE
                        upperL.visibility = View.VISIBLE
                        // A key missing from the map gives Glide a null model to load.
                        Glide.with(binding.root.context)
                            .load(playerPerformanceResourceMap[iKey])
                            .into(upperL)                        }
                }
            } else {
                lowerL.visibility = View.VISIBLE
                upperL.visibility = View.INVISIBLE
                val groupView = infoView.findViewById<ViewGroup>(R.id.splitValueGroup)
                when(cellId) {
                    "5" -> {
                        infoView.layoutParams.apply {
                            width = dpToPx(200, binding.root.context)
                        }
                        // A blank value or "-" for cell key "5" shows a dash and hides the chip
                        // group; any other value hides the text and fills the group.
                        if(point.value.isBlank() || point.value =="-") {
                            lowerL.text = "-"
                            groupView.visibility = View.INVISIBLE
                        }
                        else {
                            lowerL.visibility = View.INVISIBLE
                            groupView.visibility = View.VISIBLE
                            bindSplitValues(point.value, groupView)
                        }
                    }
                    else -> {
                        lowerL.text = point.value
                    }
                }
            }
        }
    }
}
