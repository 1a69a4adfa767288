/*
 * Holds a private descriptor mapping the GraphQL ID scalar to kotlin.String.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLID {
  companion object {
    private val scalarType: CustomScalarType = CustomScalarType("ID", "kotlin.String")
  }
}
