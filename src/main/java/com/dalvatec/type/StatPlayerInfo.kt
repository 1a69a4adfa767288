package com.dalvatec.type

import com.apollographql.apollo3.api.ObjectType

class StatPlayerInfo {
  companion object {
    /**
     * Declares schema object "StatPlayerInfo" by name only, listing no implemented interfaces.
     */
    val objectType: ObjectType = ObjectType.Builder("StatPlayerInfo").build()
  }
}
