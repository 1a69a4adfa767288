/*
 * Mirrors the GraphQL DataPointType enum; UNKNOWN__ stands in for values not listed in the
 * descriptor.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.EnumType

enum class DataPointType(val rawValue: String) {
  TEXT("TEXT"),
  INFOGRAPHIC("INFOGRAPHIC"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType("DataPointType", listOf("TEXT", "INFOGRAPHIC"))

    /**
     * Scans all entries in order; an unmatched string such as "CHART" falls back to UNKNOWN__.
     */
    fun fromRawValue(rawValue: String) = DataPointType.values().find {
            it.rawValue == rawValue} ?: DataPointType.UNKNOWN__
  }
}
