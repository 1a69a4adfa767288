/*
 * Names the schema object type WidgetSegment, which is the type returned by fetchWidgetSegments.
 */
package com.alneren.products.type

import com.apollographql.apollo3.api.ObjectType

public class WidgetSegment {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "WidgetSegment").build()
  }
}
