/*
 * Exposes a schema descriptor for the GraphQL object type named StatPlayerHeaderGroup.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class StatPlayerHeaderGroup {
  companion object {
    val type: ObjectType = ObjectType.Builder("StatPlayerHeaderGroup").build()
  }
}
