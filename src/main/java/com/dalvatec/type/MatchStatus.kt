/*
 * Mirrors the GraphQL MatchStatus enum; UNKNOWN__ absorbs any status string the four listed values
 * don't cover.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.EnumType

enum class MatchStatus(val rawValue: String) {
  COMPLETED("COMPLETED"),
  LIVE("LIVE"),
  NOT_STARTED("NOT_STARTED"),
  ABANDONED("ABANDONED"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType("MatchStatus", listOf("COMPLETED", "LIVE", "NOT_STARTED",
        "ABANDONED"))

    /**
     * Linear scan over entries; e.g. "POSTPONED" matches nothing and yields UNKNOWN__ instead of
     * failing.
     */
    fun fromRawValue(rawValue: String) = MatchStatus.values().find {
            it.rawValue == rawValue} ?: MatchStatus.UNKNOWN__
  }
}
