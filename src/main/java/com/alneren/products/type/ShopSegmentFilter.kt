/*
 * Immutable value holding a placement and a shop segment id, compared by value.
 */
package com.alneren.products.type

public data class ShopSegmentFilter(
  public val placement: String,
  public val shopSegmentId: Int,
)
