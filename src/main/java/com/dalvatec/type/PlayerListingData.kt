/*
 * Exposes a schema descriptor for the GraphQL object type named PlayerListingData.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class PlayerListingData {
  companion object {
    val type: ObjectType = ObjectType.Builder("PlayerListingData").build()
  }
}
