package com.dalvatec

object PlayerPerformanceSubHeaderDescription {
    /**
     * Tooltip texts of the player performance columns, in header order.
     */
    val descriptions = listOf(
        "Average fantasy points per match in the player's recent matches.",
        "Fantasy points the player scored in the last match.",
        "Number of recent matches the player played in.",
    )
}
