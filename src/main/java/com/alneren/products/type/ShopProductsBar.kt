/*
 * Names the schema object type ShopProductsBar, which is the type of the shopProductsBar root
 * field.
 */
package com.alneren.products.type

import com.apollographql.apollo3.api.ObjectType

public class ShopProductsBar {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "ShopProductsBar").build()
  }
}
