package com.dalvatec

object TourStatsSubHeaderDescription {
    /**
     * Tooltip texts of the tour stats columns, in header order.
     */
    val descriptions = listOf(
        "Matches the player played in this tour.",
        "Total fantasy points the player scored in this tour.",
        "Average fantasy points per match in this tour.",
    )
}
