/*
 * Exposes a schema descriptor for the GraphQL object type named Match.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class Match {
  companion object {
    val type: ObjectType = ObjectType.Builder("Match").build()
  }
}
