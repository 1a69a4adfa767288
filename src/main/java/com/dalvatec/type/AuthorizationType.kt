/*
 * Mirrors the GraphQL AuthorizationType enum; UNKNOWN__ catches values outside the three listed
 * schema values.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.EnumType

enum class AuthorizationType(val rawValue: String) {
  NONE("NONE"),
  AUTH("AUTH"),
  PAID("PAID"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType("AuthorizationType", listOf("NONE", "AUTH", "PAID"))

    /**
     * Matching is exact and case-sensitive, so "paid" returns UNKNOWN__ rather than PAID.
     */
    fun fromRawValue(rawValue: String) = AuthorizationType.values().find {
            it.rawValue == rawValue} ?: AuthorizationType.UNKNOWN__
  }
}
