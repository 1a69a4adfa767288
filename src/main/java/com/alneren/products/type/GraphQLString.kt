/*
 * Maps the schema scalar String to kotlin.String, which is the type of the text fields in both
 * query selections.
 */
package com.alneren.products.type

import com.apollographql.apollo3.api.CustomScalarType

public class GraphQLString {
  public companion object {
    public val type: CustomScalarType = CustomScalarType(
      name = "String",
      className = "kotlin.String"
    )
  }
}
