/*
 * Exposes a schema descriptor for the GraphQL object type named StatPlayerType.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class StatPlayerType {
  companion object {
    val type: ObjectType = ObjectType.Builder("StatPlayerType").build()
  }
}
