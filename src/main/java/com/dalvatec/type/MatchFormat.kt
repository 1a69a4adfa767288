/*
 * Matches the schema's strings to constants by exact, case-sensitive comparison. Any other string
 * reads as UNKNOWN__, which the EnumType leaves out of its four values.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.EnumType

enum class MatchFormat(val rawValue: String) {
  TEST("TEST"),
  ODI("ODI"),
  T20("T20"),
  T10("T10"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType("MatchFormat", listOf("TEST", "ODI", "T20", "T10"))

    fun fromRawValue(rawValue: String) = MatchFormat.values().find {
            it.rawValue == rawValue} ?: MatchFormat.UNKNOWN__
  }
}
