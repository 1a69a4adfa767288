/*
 * Maps the schema scalar Int to kotlin.Int, which is the type of the widget segment id.
 */
package com.alneren.products.type

import com.apollographql.apollo3.api.CustomScalarType

public class GraphQLInt {
  public companion object {
    public val type: CustomScalarType = CustomScalarType(
      name = "Int",
      className = "kotlin.Int"
    )
  }
}
