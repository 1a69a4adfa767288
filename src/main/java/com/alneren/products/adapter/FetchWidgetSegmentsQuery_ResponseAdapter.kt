/*
 * Converts the JSON response of FetchWidgetSegmentsQuery to its Kotlin data classes and back,
 * using the Apollo Adapter interface. Data reads the single top-level field and hands its value to
 * FetchWidgetSegments through obj().nullable(). A JSON null therefore gives a null field, and the
 * obj() wrapper opens and closes the nested object. Reading matches keys by name in any order,
 * while writing emits keys in a fixed order.
 */
package com.alneren.products.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.alneren.products.FetchWidgetSegmentsQuery

public object FetchWidgetSegmentsQuery_ResponseAdapter {
  public object FetchWidgetSegments : Adapter<FetchWidgetSegmentsQuery.FetchWidgetSegments> {
    /**
     * A name's position here is its branch number in fromJson, so "title" at index 1 fills title;
     * reordering this list without the branches mixes up fields.
     */
    private val RESPONSE_NAMES: List<String> = listOf("id", "title", "seeAllTargetUrl")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): FetchWidgetSegmentsQuery.FetchWidgetSegments {
      var id: Int? = null
      var title: String? = null
      var seeAllTargetUrl: String? = null
      // Keys may arrive in any order, and a repeated key overwrites the earlier value. The loop
      // stops once selectName returns an index not in the list.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> seeAllTargetUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // id and title are required, so if either key never appeared the !! throws
      // NullPointerException; seeAllTargetUrl stays null when absent.
      return FetchWidgetSegmentsQuery.FetchWidgetSegments(
        id = id!!,
        title = title!!,
        seeAllTargetUrl = seeAllTargetUrl
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: FetchWidgetSegmentsQuery.FetchWidgetSegments
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("seeAllTargetUrl")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.seeAllTargetUrl)
    }
  }

  public object Data : Adapter<FetchWidgetSegmentsQuery.Data> {
    private val RESPONSE_NAMES: List<String> = listOf("fetchWidgetSegments")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        FetchWidgetSegmentsQuery.Data {
      var fetchWidgetSegments: FetchWidgetSegmentsQuery.FetchWidgetSegments? = null
      // Loops while the next name is the one listed; if the key never appears, fetchWidgetSegments
      // stays null, which the nullable field accepts.
      while (reader.selectName(RESPONSE_NAMES) == 0) {
        fetchWidgetSegments = FetchWidgetSegments.obj().nullable().fromJson(reader, customScalarAdapters)
      }
      return FetchWidgetSegmentsQuery.Data(
        fetchWidgetSegments = fetchWidgetSegments
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: FetchWidgetSegmentsQuery.Data
    ) {
      writer.name("fetchWidgetSegments")
      FetchWidgetSegments.obj().nullable().toJson(writer, customScalarAdapters,
          value.fetchWidgetSegments)
    }
  }
}
