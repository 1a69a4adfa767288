/*
 * Exposes a schema descriptor for the GraphQL object type named LineupStatus.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class LineupStatus {
  companion object {
    val type: ObjectType = ObjectType.Builder("LineupStatus").build()
  }
}
