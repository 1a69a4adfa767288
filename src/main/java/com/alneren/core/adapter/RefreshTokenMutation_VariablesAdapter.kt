package com.alneren.core.adapter

import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonWriter
import com.alneren.core.RefreshTokenMutation

/**
 * Writes the mutation's one variable, $refreshToken.
 */
public object RefreshTokenMutation_VariablesAdapter {
  public fun write(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: RefreshTokenMutation,
  ) {
    writer.name("refreshToken")
    StringAdapter.toJson(writer, customScalarAdapters, value.refreshToken)
  }
}
