/*
 * Exposes a schema descriptor for the GraphQL object type named Query.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class Query {
  companion object {
    val type: ObjectType = ObjectType.Builder("Query").build()
  }
}
