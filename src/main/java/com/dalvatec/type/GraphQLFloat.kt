/*
 * Holds a private descriptor mapping the GraphQL Float scalar to kotlin.Double.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLFloat {
  companion object {
    private val scalarType: CustomScalarType = CustomScalarType("Float", "kotlin.Double")
  }
}
