/*
 * Exposes a schema descriptor for the GraphQL object type named StatPlayerInfo.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class StatPlayerInfo {
  companion object {
    val type: ObjectType = ObjectType.Builder("StatPlayerInfo").build()
  }
}
