/*
 * Names the schema object type Query, the GraphQL root type for query operations.
 */
package com.alneren.products.type

import com.apollographql.apollo3.api.ObjectType

public class Query {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "Query").build()
  }
}
