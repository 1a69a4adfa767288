/*
 * Declares the Tour schema type as an object implementing ITour.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class Tour {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "Tour")
      .interfaces(listOf(ITour.type))
      .build()
  }
}
