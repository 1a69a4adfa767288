package com.alneren.products.adapter

import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.alneren.products.ShopProductsBarQuery
import com.alneren.products.type.ShopSegmentFilter
import com.alneren.products.type.adapter.ShopSegmentFilter_InputAdapter

/** Writes $filter when it is present; an absent filter is left out of the variables. */
object ShopProductsBarQuery_VariablesAdapter {
  fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ShopProductsBarQuery) {
    val filter = value.filter
    if (filter is Optional.Present<*>) {
      writer.name("filter")
      ShopSegmentFilter_InputAdapter.obj().toJson(writer, customScalarAdapters, filter.value as ShopSegmentFilter)
    }
  }
}
