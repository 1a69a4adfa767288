/*
 * Maps the schema scalar Boolean to kotlin.Boolean. The selections use it for the optional
 * is_new_product flag.
 */
package com.alneren.products.type

import com.apollographql.apollo3.api.CustomScalarType

public class GraphQLBoolean {
  public companion object {
    public val type: CustomScalarType = CustomScalarType(
      name = "Boolean",
      className = "kotlin.Boolean"
    )
  }
}
