package com.alneren.products.adapter

import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.json.JsonWriter
import com.alneren.products.FetchWidgetSegmentsQuery

/** Writes the query's one variable, $id. */
object FetchWidgetSegmentsQuery_VariablesAdapter {
  fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: FetchWidgetSegmentsQuery) {
    writer.name("id")
    IntAdapter.toJson(writer, customScalarAdapters, value.variableId)
  }
}
