/*
 * Mirrors the GraphQL HeaderIconDirection enum; UNKNOWN__ appears only on the Kotlin side and is
 * omitted from the descriptor's value list.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.EnumType

enum class HeaderIconDirection(val rawValue: String) {
  LEFT("LEFT"),
  RIGHT("RIGHT"),
  TOP("TOP"),
  BOTTOM("BOTTOM"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType("HeaderIconDirection", listOf("LEFT", "RIGHT", "TOP",
        "BOTTOM"))

    /**
     * Exact comparison, so "left" or "CENTER" both resolve to UNKNOWN__, never throwing.
     */
    fun fromRawValue(rawValue: String) = HeaderIconDirection.values().find {
            it.rawValue == rawValue} ?: HeaderIconDirection.UNKNOWN__
  }
}
