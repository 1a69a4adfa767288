/*
 * Exposes a schema descriptor for the GraphQL interface type named ITour.
 */
package com.dalvatec.type

import com.apollographql.apollo3.api.InterfaceType

class ITour {
  companion object {
    val type: InterfaceType = InterfaceType.Builder("ITour").build()
  }
}
