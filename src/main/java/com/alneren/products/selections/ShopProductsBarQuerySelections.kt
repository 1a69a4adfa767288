/*
 * Describes, as Apollo compiled selections, what the shop products bar query reads. The root
 * shopProductsBar is called with the operation variable "filter" and holds a non-null list of
 * non-null products. Each product carries ids, names, prices, colors, links and two image objects,
 * of which only src is read. The lists are declared innermost first because Kotlin initializes
 * object properties top to bottom and each list embeds the ones above it. Moving a list below its
 * user would leave a null in the tree.
 */
package com.alneren.products.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.alneren.products.type.Artwork
import com.alneren.products.type.GraphQLBoolean
import com.alneren.products.type.GraphQLFloat
import com.alneren.products.type.GraphQLString
import com.alneren.products.type.Product
import com.alneren.products.type.ShopProductsBar

public object ShopProductsBarQuerySelections {
  private val productImageSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "src",
      type = GraphQLString.type.notNull()
    ).build(),
  )

  private val backgroundImageSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "src",
      type = GraphQLString.type.notNull()
    ).build(),
  )

  /**
   * The fields that must be present are productId, productName, productImage, both prices,
   * targetUrl and altText. The fields is_new_product, bgColor, category, productSku and
   * backgroundImageUrl may be null. Both image fields are Artwork objects read through their own
   * src selection lists.
   */
  private val productFields: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "productId",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "productName",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "productImage",
      type = Artwork.type.notNull()
    ).selections(productImageSelections).build(),
    CompiledField.Builder(
      name = "is_new_product",
      type = GraphQLBoolean.type
    ).build(),
    CompiledField.Builder(
      name = "maxRetailPrice",
      type = GraphQLFloat.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "sellingPrice",
      type = GraphQLFloat.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "bgColor",
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "targetUrl",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "altText",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "category",
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "productSku",
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "bgColor",
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "backgroundImageUrl",
      type = Artwork.type
    ).selections(backgroundImageSelections).build(),
  )

  /**
   * The type is [Product!]!, so neither the list nor any element may be null. Every element is
   * read with productFields.
   */
  private val productsSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "products",
      type =
          Product.type.notNull().list().notNull()
    ).selections(productFields).build()
  )

  /**
   * The filter argument is bound to the operation variable named "filter", so its value comes from
   * the variables sent with each request.
   */
  public val selections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "shopProductsBar",
      type = ShopProductsBar.type.notNull()
    ).arguments(listOf(
      CompiledArgument.Builder(
        name = "filter",
        value = CompiledVariable("filter")
      ).build()
    )).selections(productsSelections).build()
  )
}
