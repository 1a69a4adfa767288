/*
 * Names the schema object type Product, which is the element type of the products list.
 */
package com.alneren.products.type

import com.apollographql.apollo3.api.ObjectType

public class Product {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "Product").build()
  }
}
