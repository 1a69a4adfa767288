/*
 * Holds three fixed sentences explaining the expert-team percentages for selection, captaincy and
 * vice-captaincy.
 */
package com.dalvatec

object ExpertStatsSubHeaderDescription {
    val descriptions = listOf(
        "Percentage of Expert Teams that a player features in.",
        "Percentage of Expert Teams that a player is captain in.",
        "Percentage of Experts Teams that a player is vice-captain in.",
    )
}
