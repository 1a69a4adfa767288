/*
 * Exposes a schema descriptor for the GraphQL object type named StatPlayerGroupValue.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class StatPlayerGroupValue {
  companion object {
    val type: ObjectType = ObjectType.Builder("StatPlayerGroupValue").build()
  }
}
