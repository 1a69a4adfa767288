/*
 * Builds a native player-statistics screen from a props map: it applies the requested theme,
 * inflates the layout, loads a player listing for the given match and shows it as grouped,
 * sortable columns. asView must be called first; it sets the theme, wires the views and starts the
 * load, whose result lands in onMatchDataReceived. The first load builds the column headers and
 * the list adapter, and a refresh only re-filters the players. Filtering and sorting both go
 * through submitPlayers to the adapter, and every filter change or data arrival re-applies the
 * default sort. A shared HorizontalScroller keeps the header strip and the rows scrolled together.
 */
package com.dalvatec.feature.playerstats.ui

import android.text.format.DateUtils
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.dalvatec.ExpertStatsSubHeaderDescription
import com.dalvatec.PlayerPerformanceSubHeaderDescription
import com.dalvatec.R
import com.dalvatec.StatsPlayerListingQuery.Group
import com.dalvatec.StatsPlayerListingQuery.Header
import com.dalvatec.StatsPlayerListingQuery.LegendsInfo
import com.dalvatec.StatsPlayerListingQuery.Player
import com.dalvatec.StatsPlayerListingQuery.PlayerListing
import com.dalvatec.TourStatsSubHeaderDescription
import com.dalvatec.databinding.ItemLegendsIconBinding
import com.dalvatec.databinding.ItemMatchStatsBinding
import com.dalvatec.databinding.ItemStatsFilterHeaderBinding
import com.dalvatec.databinding.ItemStatsHeaderBinding
import com.dalvatec.databinding.ItemStatsSubHeaderBinding
import com.dalvatec.databinding.LayoutLoadingStateBinding
import com.dalvatec.databinding.LayoutMatchStatsBinding
import com.dalvatec.databinding.LayoutRecentPointsSummaryBinding
import com.dalvatec.databinding.LayoutStatsBinding
import com.dalvatec.feature.playerstats.repo.PlayerStatsRepository
import com.dalvatec.type.HeaderIconDirection
import com.dalvatec.utils.dpToPx
import com.dalvatec.utils.viewutils.CustomHorizontalScrollView
import com.dalvatec.utils.viewutils.HorizontalScroller
import com.dalvatec.utils.viewutils.ToolTipWindow
import com.facebook.react.bridge.ReadableMap
import com.alneren.core.utils.dateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

class StatsPageViewComponent(val activity: FragmentActivity, private val componentId: String, private val props: ReadableMap) : View(activity), PlayerStatsAdapter.IHorizontalScrollListener{

    private lateinit var binding: LayoutStatsBinding
    private lateinit var progressLoaderBinding: LayoutLoadingStateBinding
    private lateinit var adapter: PlayerStatsAdapter
    private lateinit var matchData: PlayerListing
    private lateinit var currentPlayerTypeFilter: PlayerType
    /**
     * Header of the column whose id is "101", set in addSubHeader; resetSortIndicators sorts by
     * it, and while it is null that reset sorts nothing.
     */
    private var firstSubHeaderBinding: ItemStatsSubHeaderBinding? = null
    /**
     * Header whose arrow is showing for the last sort, so the next sort on another column or a
     * reset can hide it.
     */
    private var currentSortedSubHeaderBinding: ItemStatsSubHeaderBinding? = null
    private val scroller = HorizontalScroller()

    /**
     * Order for the next sort, not the one on screen: UP makes sortPlayers sort descending and
     * then flip this to DOWN.
     */
    private var sortOrder = SortOrder.UP
    private var sortedColumnId = -1
    /**
     * Stays -1 until addSubHeader meets a header with id "101".
     */
    private var defaultSortColumnId = -1

    /**
     * Filled by cacheLegendIcons and handed to the adapter as the same map instance, so legend
     * icons in the header and in the rows read the same keys.
     */
    private val legendIconUrls = HashMap<String, String>()
    private val repository = PlayerStatsRepository()

    var onPlayerProfileClicked: (String) -> Unit = { playerId->
        JSONObject().apply {
            val topBar=JSONObject().apply{
                put("visible",false)
                put("drawBehind",true)
            }
            put("topBar",topBar)
        }
    }

    init {
        repository.initialize(
            context = activity,
            apiKey = "",
            isStaging = false
        )
    }

    /**
     * Values are compared with the "theme" prop; any other value leaves the night mode as it was.
     */
    private enum class Theme(val value: String) {
        DARK("dark"), LIGHT("light")
    }
    private enum class PlayerType{
        ALL,
        BAT,
        BOWL,
        WK,
        AR
    }

    /**
     * The ids are compared with group ids parsed as Int, both to decide whether a group header
     * gets a tooltip icon and to pick which tooltip layout to build.
     */
    private enum class ToolTip(val id: Int) {
        RECENT_POINTS(5),
        TOUR_STATS(2),
        EXPERT_STATS(3),
        PLAYER_PERFORMANCE(4)
    }

    enum class SortOrder {
        UP, DOWN
    }

    /**
     * INVISIBLE rather than GONE keeps the divider's space, so tabs don't shift when the highlight
     * moves.
     */
    private fun setFilterHighlighted(binding: ItemStatsFilterHeaderBinding, highlighted: Boolean) {
        if (highlighted) {
            binding.divider.visibility = View.VISIBLE
            binding.titleText.setTextColor(
                ContextCompat.getColor(context, R.color.colorSlot4)
            )
        } else {
            binding.divider.visibility = View.INVISIBLE
            binding.titleText.setTextColor(
                ContextCompat.getColor(context, R.color.colorSlot5)
            )
        }
    }


    /**
     * Binding must be inflated first because every later step reads it, and initFilterLabels sets
     * currentPlayerTypeFilter, which a refresh later reads.
     */
    private fun initViews() {
        binding = LayoutStatsBinding.inflate(activity.layoutInflater)
        progressLoaderBinding = LayoutLoadingStateBinding.bind(binding.root)
        initEmptyState()
        initFilterLabels()
        bindScrollSync()
        bindFilterClicks()
    }

    /**
     * Must run before addGroupHeaders, because addLegendIcon looks its URLs up in this map.
     */
    private fun cacheLegendIcons() {
        matchData.resources.forEach { legend ->
            legendIconUrls[legend.key] = legend.artwork.src
        }
    }


    /**
     * An id that matches no ToolTip value yields null and no popup shows. The recent-points popup
     * is a fixed layout, so it ignores the headers and title.
     */
    private fun showTooltip(view: View, id: Int, headerList: List<Header>, title: String) {
        val viewBinding = when (id) {
            ToolTip.RECENT_POINTS.id -> {
                LayoutRecentPointsSummaryBinding.inflate(activity.layoutInflater)
            }
            ToolTip.TOUR_STATS.id -> {
                buildTourStatsView(title,headerList)
            }
            ToolTip.EXPERT_STATS.id -> {
                buildExpertStatsView(title,headerList)
            }
            ToolTip.PLAYER_PERFORMANCE.id -> {
                buildPlayerPerformanceView(title,headerList)
            }
            else -> null
        }

        viewBinding?.let { binding ->
            ToolTipWindow(binding.root).showAtAnchor(view)
        }
    }

    /**
     * The first load hides the loader and builds headers, the URL cache and the adapter in that
     * order. A refresh keeps them and only re-applies the current filter. In both cases the
     * default sort runs last, which needs the adapter to exist, because sortPlayers reads
     * adapter.playerStats.
     */
    private fun onMatchDataReceived(isRefresh: Boolean, data: PlayerListing) {
        matchData = data

        updateMatchDate()
        updateBottomVisibility()

        if (isRefresh) {
            val filteredPlayers = filterPlayers(currentPlayerTypeFilter)
            submitPlayers(filteredPlayers)
        } else {
            setLoadingVisible(false)
            cacheLegendIcons()
            addGroupHeaders()
            setupRecyclerView()
        }

        resetSortIndicators()

    }


    /**
     * Picking the filter already shown does nothing, so the list isn't rebuilt. Otherwise all tabs
     * are cleared, the chosen one is highlighted, and the new subset is sorted again by the
     * default column.
     */
    private fun selectPlayerType(type: PlayerType) {
        if (currentPlayerTypeFilter == type) return

        clearFilterHighlights()

        when (type) {
            PlayerType.ALL -> {
                submitPlayers(filterPlayers(type))
                setFilterHighlighted(binding.incFilterAll, true)
            }
            PlayerType.BAT -> {
                submitPlayers(filterPlayers(type))
                setFilterHighlighted(binding.incFilterBat, true)
            }
            PlayerType.BOWL -> {
                submitPlayers(filterPlayers(type))
                setFilterHighlighted(binding.incFilterBowl, true)
            }
            PlayerType.WK -> {
                submitPlayers(filterPlayers(type))
                setFilterHighlighted(binding.incFilterWk, true)            }
            PlayerType.AR -> {
                submitPlayers(filterPlayers(type))
                setFilterHighlighted(binding.incFilterAr, true)
            }
        }

        currentPlayerTypeFilter = type
        resetSortIndicators()
    }

    private fun bindFilterClicks() {
        binding.incFilterAll.contentLayout.setOnClickListener { selectPlayerType(PlayerType.ALL) }
        binding.incFilterBat.contentLayout.setOnClickListener { selectPlayerType(PlayerType.BAT) }
        binding.incFilterBowl.contentLayout.setOnClickListener {selectPlayerType(PlayerType.BOWL) }
        binding.incFilterWk.contentLayout.setOnClickListener { selectPlayerType(PlayerType.WK) }
        binding.incFilterAr.contentLayout.setOnClickListener { selectPlayerType(PlayerType.AR) }
    }

    /**
     * The arrow is shown on the clicked header and, if it differs from the last one, the old arrow
     * is hidden. The direction comes from sortOrder, so repeated clicks on one column alternate
     * descending, ascending, descending.
     */
    private fun toggleSortOnColumn(
        binding: ItemStatsSubHeaderBinding,
        headerId: Int,
        groupIndex: Int,
        columnIndex: Int
    ) {
        binding.fourthImage.visibility = View.VISIBLE
        if (headerId == sortedColumnId) {
            sortPlayers(binding, groupIndex, columnIndex, headerId, sortOrder)
        } else {
            currentSortedSubHeaderBinding?.fourthImage?.visibility = View.GONE
            sortPlayers(binding, groupIndex, columnIndex, headerId, sortOrder)
        }
    }

    /**
     * Scrolling the header strip pushes its position through the shared scroller to the adapter's
     * rows.
     */
    private fun bindScrollSync() {
        binding.hsvHeaders.setListener(object : CustomHorizontalScrollView.OnScrollChangedListener {
            override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
                scroller.syncScrollPositions(binding.hsvHeaders, adapter, left, top)
            }
        })
    }

    /**
     * Only groups whose numeric id matches a ToolTip value get the info icon; a non-numeric group
     * id makes toInt throw here. The group's info text becomes the popup title, and an empty one
     * falls back to a default string in the builder.
     */
    private fun bindGroupTooltip(
        binding: ItemStatsHeaderBinding,
        group: Group,
    ) {
        val groupId = group.id.toInt()
        val isTooltipGroup =
            groupId == ToolTip.RECENT_POINTS.id ||
                    groupId == ToolTip.EXPERT_STATS.id ||
                    groupId == ToolTip.PLAYER_PERFORMANCE.id ||
                    groupId == ToolTip.TOUR_STATS.id

        if (!isTooltipGroup) return

        binding.iconImage.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                showTooltip(it, groupId, group.headers, group.info.orEmpty())
            }
        }
    }

    /**
     * Only groups with data are shown, so groupIndex counts the kept groups only: if the second
     * group is dropped, the third gets index 1. This index is what sortPlayers uses to pick a
     * player's dataPoints entry.
     */
    private fun addGroupHeaders() {
        binding.filterGroup.visibility = View.VISIBLE

        matchData.groups
            .filter { it.isDataAvailable }
            .forEachIndexed { groupIndex, group ->
                val groupBinding = ItemStatsHeaderBinding.inflate(activity.layoutInflater, binding.tabsLayout, false).apply {
                    secondText.text = group.title
                    firstText.text = group.subTitle
                    bindGroupTooltip(this, group)
                    group.legendsInfo.forEach { legend ->
                        addLegendIcon(this,legend)
                    }
                }

                binding.tabsLayout.addView(groupBinding.root)
                group.headers.forEachIndexed { columnIndex, header ->
                    addSubHeader(groupBinding, group.id, header, groupIndex, columnIndex)
                }
            }
    }

    /**
     * The inline let lets the elvis return exit the whole method, so a date that doesn't parse
     * leaves the label unchanged. The text is relative to now at minute resolution, for example
     * five minutes ago.
     */
    private fun updateMatchDate() {
        matchData.lastUpdate?.let {
            val dateInfo = dateFormat().parse(it)?.time ?: return
            binding.labelOne.text = activity.getString(
                R.string.stringSlot12,
                DateUtils.getRelativeTimeSpanString(dateInfo, Calendar.getInstance().timeInMillis, DateUtils.MINUTE_IN_MILLIS)
            )
        }
    }

    private fun updateBottomVisibility() {
        // INVISIBLE keeps the label's space in the layout when lineups are not announced.
        binding.labelTwo.visibility =
            if (matchData.isLineupAnnounced) View.VISIBLE else View.INVISIBLE
    }

    private fun initFilterLabels() {
        binding.incFilterAll.titleText.text = activity.getString(R.string.stringSlot5)
        binding.incFilterBat.titleText.text = activity.getString(R.string.stringSlot7)
        binding.incFilterBowl.titleText.text = activity.getString(R.string.stringSlot8)
        binding.incFilterWk.titleText.text = activity.getString(R.string.stringSlot13)
        binding.incFilterAr.titleText.text = activity.getString(R.string.stringSlot6)

        // The All tab starts highlighted to match the initial filter set just below.
        binding.incFilterAll.apply {
            divider.visibility = View.VISIBLE
            titleText.setTextColor(
                ContextCompat.getColor(context, R.color.colorSlot4)
            )
        }

        currentPlayerTypeFilter = PlayerType.ALL
    }

    private fun initEmptyState() {
    }


    /**
     * The adapter gets its own mutable copy of the full player list. Turning off the item animator
     * stops row animations when a sort or filter replaces the whole list.
     */
    private fun setupRecyclerView() {
        adapter = PlayerStatsAdapter(
            playerStats = matchData.players.toMutableList(),
            playerPerformanceResourceMap = legendIconUrls,
            horizontalScrollListener = this,
            horizontalScroller = scroller,
            onPlayerProfileClicked = onPlayerProfileClicked
        )

        binding.statsRecycler.apply {

            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)

            itemAnimator = null
            adapter = this@StatsPageViewComponent.adapter
        }
    }

    /**
     * The activity theme is set before initViews inflates the layout, so the views pick it up.
     */
    private fun applyThemeFromProps() {
        activity.setTheme(R.style.styleSlot1)
        when (props.getString("theme")) {
            Theme.DARK.value -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            Theme.LIGHT.value -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    private fun setLoadingVisible(visible: Boolean) {
        progressLoaderBinding.progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Each player is keyed by its value in one group and column, parsed as a float. Values that
     * don't parse count as -1, so they go last when descending and first when ascending: 12.5,
     * n/a, 3 sorted descending gives 12.5, 3, n/a. The sorted list goes to submitPlayers, and
     * sortOrder is flipped so the next call on any column sorts the other way.
     */
    private fun sortPlayers(
        binding: ItemStatsSubHeaderBinding,
        groupIndex: Int,
        columnIndex: Int,
        columnId: Int,
        order: SortOrder
    ) {
        when (order) {
            SortOrder.UP -> {
                binding.fourthImage.setImageDrawable(
                    AppCompatResources.getDrawable(activity, R.drawable.drawableSlot3)
                )
                val sortedData = adapter.playerStats.sortedWith(compareByDescending{
                    it.dataPoints[groupIndex].point[columnIndex].value.toFloatOrNull() ?: -1.0f
                })
                submitPlayers(sortedData)
                sortOrder = SortOrder.DOWN
            }
            SortOrder.DOWN -> {

                binding.fourthImage.setImageDrawable(
                    AppCompatResources.getDrawable(activity, R.drawable.drawableSlot4)
                )

                val sortedData = adapter.playerStats.sortedWith(compareBy{
                    it.dataPoints[groupIndex].point[columnIndex].value.toFloatOrNull() ?: -1.0f
                })
                submitPlayers(sortedData)
                sortOrder = SortOrder.UP
            }
        }
        sortedColumnId = columnId
        currentSortedSubHeaderBinding = binding
    }

    /**
     * A fresh layout manager replaces the old one, so the list starts at its top after each filter
     * or sort. Before the adapter exists the list is silently ignored.
     */
    private fun submitPlayers(players: List<Player>) {
        binding.statsRecycler.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        binding.statsRecycler.requestDisallowInterceptTouchEvent(false)
        if(::adapter.isInitialized){
            adapter.updatePlayerStats(players)
        }
    }


    /**
     * Shows each header's icon in the first image slot; each header index must exist in
     * ExpertStatsSubHeaderDescription.descriptions, which supplies the text.
     */
    private fun buildExpertStatsView(
        title: String,
        headers: List<Header>
    ): ViewBinding {

        val headerBinding = LayoutMatchStatsBinding.inflate(activity.layoutInflater)
        headerBinding.titleText.text = title.takeIf { it.isNotBlank() }
            ?: activity.getString(R.string.stringSlot9)

        headers.forEachIndexed { index, headerData ->

            val item =
                ItemMatchStatsBinding.inflate(
                    activity.layoutInflater,
                    headerBinding.root,
                    false
                )

            item.secondText.text = headerData.title

            item.firstImage.apply {
                visibility = View.VISIBLE
                Glide.with(activity).load(headerData.icon?.icon?.src).into(this)
            }

            item.firstText.text =
                ExpertStatsSubHeaderDescription.descriptions[index]
            headerBinding.contentRow.addView(item.root)
        }

        return headerBinding
    }

    /**
     * An icon key missing from legendIconUrls gives Glide a null URL.
     */
    private fun addLegendIcon(
        binding: ItemStatsHeaderBinding,
        legend: LegendsInfo
    ) {
        val legendBinding =
            ItemLegendsIconBinding.inflate(
                activity.layoutInflater,
                binding.firstColumn,
                false
            ).apply {
                label.text = legend.title
                Glide.with(activity).load(legendIconUrls[legend.iconKey]).into(icon)
            }

        binding.firstColumn.addView(legendBinding.root)
    }

    /**
     * Same as the expert view but uses the third image slot and
     * PlayerPerformanceSubHeaderDescription for the per-column text.
     */
    private fun buildPlayerPerformanceView(
        title: String,
        headers: List<Header>
    ): ViewBinding {

        val headerBinding = LayoutMatchStatsBinding.inflate(activity.layoutInflater)
        headerBinding.titleText.text = title.takeIf { it.isNotBlank() }
            ?: activity.getString(R.string.stringSlot10)

        headers.forEachIndexed { index, headerData ->

            val item =
                ItemMatchStatsBinding.inflate(
                    activity.layoutInflater,
                    headerBinding.root,
                    false
                )

            item.secondText.text = headerData.title

            item.thirdImage.apply {
                visibility = View.VISIBLE
                Glide.with(activity).load(headerData.icon?.icon?.src).into(this)
            }

            item.firstText.text =
                PlayerPerformanceSubHeaderDescription.descriptions[index]

            headerBinding.contentRow.addView(item.root)
        }

        return headerBinding
    }

    /**
     * The first matching branch of the when wins. So a "101" header inside group "5" is widened to
     * 200 dp but does not become the default sort column. Group "5" has the same value as
     * ToolTip.RECENT_POINTS.id.
     */
    private fun addSubHeader(
        groupBinding: ItemStatsHeaderBinding,
        groupId: String,
        header: Header,
        groupIndex: Int,
        columnIndex: Int
    ) {
        val subHeaderBinding =
            ItemStatsSubHeaderBinding.inflate(
                activity.layoutInflater,
                groupBinding.secondColumn,
                false
            )

        when {
            groupId == "5" -> {
                subHeaderBinding.contentLayout.layoutParams.width = dpToPx(200, activity)
            }

            header.id == "101" -> {
                // Default sort column
                firstSubHeaderBinding = subHeaderBinding
                defaultSortColumnId = header.id.toInt()
            }
        }

        subHeaderBinding.titleText.text = header.title

        // The icon direction picks which of three image slots shows it; other directions show
        // none.
        header.icon?.let {
            when (it.direction) {
                HeaderIconDirection.LEFT -> {
                    subHeaderBinding.secondImage.visibility = View.VISIBLE
                    Glide.with(activity).load(it.icon?.src).into(subHeaderBinding.secondImage)
                }
                HeaderIconDirection.RIGHT -> {
                    subHeaderBinding.firstImage.visibility = View.VISIBLE
                    Glide.with(activity).load(it.icon?.src).into(subHeaderBinding.firstImage)
                }
                HeaderIconDirection.TOP -> {
                    subHeaderBinding.thirdImage.visibility = View.VISIBLE
                    Glide.with(activity).load(it.icon?.src).into(subHeaderBinding.thirdImage)
                }
                else -> {}
            }
        }

        // Only headers marked sortable get a click handler; a non-numeric header id makes toInt
        // throw when that header is tapped.
        if (header.sortable == true) {
            subHeaderBinding.root.setOnClickListener {
                toggleSortOnColumn(
                    subHeaderBinding,
                    header.id.toInt(),
                    groupIndex,
                    columnIndex
                )
            }
        }

        // Inserting at columnIndex keeps header columns in the same order as the header list.
        groupBinding.secondColumn.addView(subHeaderBinding.root, columnIndex)
    }

    /**
     * Same as the expert view but uses the second image slot and TourStatsSubHeaderDescription for
     * the per-column text.
     */
    private fun buildTourStatsView(
        title: String,
        headers: List<Header>
    ): ViewBinding {
        val headerBinding = LayoutMatchStatsBinding.inflate(activity.layoutInflater)
        headerBinding.titleText.text = title.takeIf { it.isNotBlank() }
            ?: activity.getString(R.string.stringSlot11)

        headers.forEachIndexed { index, headerData ->

            val item =
                ItemMatchStatsBinding.inflate(
                    activity.layoutInflater,
                    headerBinding.root,
                    false
                )

            item.secondText.text = headerData.title

            item.secondImage.apply {
                visibility = View.VISIBLE
                Glide.with(activity).load(headerData.icon?.icon?.src).into(this)
            }


            item.firstText.text = TourStatsSubHeaderDescription.descriptions[index]
            headerBinding.contentRow.addView(item.root)
        }

        return headerBinding
    }

    private fun resetSortIndicators() {
        // Show the sort arrow only on the default column
        currentSortedSubHeaderBinding?.fourthImage?.visibility = View.GONE

        // Group and column 0 are used here no matter where the "101" header sits. Passing UP sorts
        // descending and leaves sortOrder at DOWN, so a first tap on the default column then sorts
        // ascending.
        firstSubHeaderBinding?.apply {
            fourthImage.visibility = View.VISIBLE
            sortPlayers(this, 0, 0, defaultSortColumnId, SortOrder.UP)
        }
    }


    private fun clearFilterHighlights() {
        setFilterHighlighted(binding.incFilterAll, false)
        setFilterHighlighted(binding.incFilterBat, false)
        setFilterHighlighted(binding.incFilterBowl, false)
        setFilterHighlighted(binding.incFilterWk, false)
        setFilterHighlighted(binding.incFilterAr, false)
    }

    /**
     * Matching is by the name of the player's type, so a player whose type name is none of these
     * four shows only under All.
     */
    private fun filterPlayers(type: PlayerType): List<Player> {
        val players = matchData.players
        return when (type) {
            PlayerType.ALL -> players.toMutableList()
            PlayerType.BAT -> players.filter { it.basicInfo.type.name == "BAT" }
            PlayerType.BOWL -> players.filter { it.basicInfo.type.name == "BOWL" }
            PlayerType.WK -> players.filter { it.basicInfo.type.name == "WK" }
            PlayerType.AR -> players.filter { it.basicInfo.type.name == "AR" }
        }
    }


    /**
     * The loader shows only on the first load, so a refresh keeps the current list visible. The
     * fetch runs on IO and the callback on Main. If the listing is null or the call throws,
     * onLoaded is not called and the loader is hidden.
     */
    private fun loadMatchData(onLoaded: (Boolean, PlayerListing) -> Unit, isRefresh: Boolean, onComplete: (() -> Unit)? = null) {
        setLoadingVisible(isRefresh.not())
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = async(Dispatchers.IO) {
                    repository.getPlayerStatsData(
                        matchId = props.getInt("matchId")
                    )
                }.await()

                // When the listing is present, let returns onLoaded's non-null Unit and the elvis
                // branch is skipped; when it is null, the loader is hidden.
                response?.data?.playerListing?.let { onLoaded(isRefresh, it) } ?: setLoadingVisible(false)
            }catch (exception: Exception){
                Log.e("ERROR", exception.message ?: "")
                setLoadingVisible(false)
            }

        }
    }

    /**
     * Rows scrolled sideways pass their offsets through the same scroller to the header strip and
     * the other rows.
     */
    override fun onHorizontalScroll(position: Int, oldX: Int, newX: Int) {
        scroller.syncScrollPositions(binding.hsvHeaders, adapter, oldX, newX)
    }


    /**
     * Reads the position the shared scroller holds, not a view's own scroll.
     */
    fun getHorizontalScroll():Int{
        return  scroller.getScrollX()
    }

    /**
     * Must be called once before anything else, since it creates the binding that every other
     * method uses; the data load finishes later on the main thread.
     */
    fun asView(): View {
        applyThemeFromProps()
        initViews()
        loadMatchData(::onMatchDataReceived, false)
        return binding.root
    }
}
