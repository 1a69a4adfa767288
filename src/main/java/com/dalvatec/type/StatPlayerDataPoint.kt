/*
 * Exposes a schema descriptor for the GraphQL object type named StatPlayerDataPoint.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class StatPlayerDataPoint {
  companion object {
    val type: ObjectType = ObjectType.Builder("StatPlayerDataPoint").build()
  }
}
