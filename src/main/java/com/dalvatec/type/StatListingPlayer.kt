/*
 * Exposes a schema descriptor for the GraphQL object type named StatListingPlayer.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class StatListingPlayer {
  companion object {
    val type: ObjectType = ObjectType.Builder("StatListingPlayer").build()
  }
}
