/*
 * Serializes the query's variables into a JSON object the caller has already opened, writing each
 * key name and then its value through Apollo's built-in scalar adapters.
 */
package com.dalvatec.adapter

import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.json.JsonWriter
import com.dalvatec.StatsPlayerListingQuery

/** Writes the query's variables: $matchId and $isLoggedIn. */
object StatsPlayerListingQuery_VariablesAdapter {
  /**
   * Writes matchId first and then isLoggedIn; each value goes through the adapter for its type, so
   * the written JSON holds a number and then a boolean.
   */
  fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery) {
    writer.name("matchId")
    IntAdapter.toJson(writer, customScalarAdapters, value.matchId)
    writer.name("isLoggedIn")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.isLoggedIn)
  }
}
