/*
 * Exposes a schema descriptor for the GraphQL object type named StatResource.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class StatResource {
  companion object {
    val type: ObjectType = ObjectType.Builder("StatResource").build()
  }
}
