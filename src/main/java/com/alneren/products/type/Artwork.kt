/*
 * Names the schema object type Artwork, which is the type of both product image fields.
 */
package com.alneren.products.type

import com.apollographql.apollo3.api.ObjectType

public class Artwork {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "Artwork").build()
  }
}
