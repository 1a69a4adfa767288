/*
 * Exposes a schema descriptor for the GraphQL object type named LegendInfo.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class LegendInfo {
  companion object {
    val type: ObjectType = ObjectType.Builder("LegendInfo").build()
  }
}
