package com.alneren.products.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.alneren.products.type.ShopSegmentFilter

/** The ShopSegmentFilter input object's fields; an input type is only ever written. */
object ShopSegmentFilter_InputAdapter : Adapter<ShopSegmentFilter> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ShopSegmentFilter =
    throw IllegalStateException("Input type used in output position")

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ShopSegmentFilter) {
    writer.name("placement")
    StringAdapter.toJson(writer, customScalarAdapters, value.placement)
    writer.name("shopSegmentId")
    IntAdapter.toJson(writer, customScalarAdapters, value.shopSegmentId)
  }
}
