/*
 * Maps the schema scalar Float to kotlin.Double, which is the type used for both product price
 * fields.
 */
package com.alneren.products.type

import com.apollographql.apollo3.api.CustomScalarType

public class GraphQLFloat {
  public companion object {
    public val type: CustomScalarType = CustomScalarType(
      name = "Float",
      className = "kotlin.Double"
    )
  }
}
