/*
 * Maps the schema scalar ID to kotlin.String, kept private inside the companion object.
 */
package com.alneren.products.type

import com.apollographql.apollo3.api.CustomScalarType

public class GraphQLID {
  public companion object {
    private val type: CustomScalarType = CustomScalarType(
      name = "ID",
      className = "kotlin.String"
    )
  }
}
