/*
 * Maps the server's streaming-status strings to Kotlin constants. fromRawValue turns a string into
 * a constant, and type lists the known values for the GraphQL schema.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.EnumType

enum class StreamingStatus(val rawValue: String) {
  NONE("NONE"),
  NOT_STARTED("NOT_STARTED"),
  STARTED("STARTED"),
  WAITING_FOR_VOD("WAITING_FOR_VOD"),
  COMPLETED("COMPLETED"),
  VOD_AVAILABLE("VOD_AVAILABLE"),
  PAUSED("PAUSED"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(
      name = "StreamingStatus",
      values = listOf(
        "NONE",
        "NOT_STARTED",
        "STARTED",
        "WAITING_FOR_VOD",
        "COMPLETED",
        "VOD_AVAILABLE",
        "PAUSED"
      )
    )

    /**
     * Any string that matches no rawValue, including a value the server adds later, becomes
     * UNKNOWN__ instead of throwing.
     */
    fun fromRawValue(rawValue: String): StreamingStatus = StreamingStatus.values().find {
        it.rawValue == rawValue } ?: UNKNOWN__
  }
}
