/*
 * Exposes a schema descriptor for the GraphQL object type named Artwork.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class Artwork {
  companion object {
    val type: ObjectType = ObjectType.Builder("Artwork").build()
  }
}
