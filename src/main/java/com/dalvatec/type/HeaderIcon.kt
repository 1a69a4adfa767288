/*
 * Exposes a schema descriptor for the GraphQL object type named HeaderIcon.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class HeaderIcon {
  companion object {
    val type: ObjectType = ObjectType.Builder("HeaderIcon").build()
  }
}
