/*
 * Exposes a schema descriptor for the GraphQL object type named Sport.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class Sport {
  companion object {
    val type: ObjectType = ObjectType.Builder("Sport").build()
  }
}
