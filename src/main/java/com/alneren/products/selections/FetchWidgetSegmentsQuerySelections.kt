/*
 * Describes, as an Apollo compiled selection tree, what the widget-segment query reads: the root
 * field fetchWidgetSegments, called with the operation variable "id", and below it the segment's
 * id, title and optional seeAllTargetUrl. The nested list is declared first because Kotlin
 * initializes object properties top to bottom, so the root list would otherwise embed a null.
 */
package com.alneren.products.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.alneren.products.type.GraphQLInt
import com.alneren.products.type.GraphQLString
import com.alneren.products.type.WidgetSegment

public object FetchWidgetSegmentsQuerySelections {
  /**
   * id and title are non-null, so they must be present in every segment. seeAllTargetUrl may come
   * back null.
   */
  private val segmentSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "seeAllTargetUrl",
      type = GraphQLString.type
    ).build(),
  )

  /**
   * The argument value is a variable reference, resolved from the variables sent with each
   * request.
   */
  public val selections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "fetchWidgetSegments",
      type = WidgetSegment.type
    ).arguments(listOf(
      CompiledArgument.Builder(
        name = "id",
        value = CompiledVariable("id")
      ).build()
    )).selections(segmentSelections).build()
  )
}
