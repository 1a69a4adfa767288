/*
 * Exposes a schema descriptor for the GraphQL object type named StatPlayerHeader.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class StatPlayerHeader {
  companion object {
    val type: ObjectType = ObjectType.Builder("StatPlayerHeader").build()
  }
}
