/*
 * Converts the JSON response of ShopProductsBarQuery to nested Kotlin classes and back through
 * Apollo adapters. Data reads shopProductsBar, whose adapter reads a products array, and list()
 * runs Product on each element. Product in turn passes its productImage and backgroundImageUrl
 * objects to ProductImage and BackgroundImageUrl. Each nested adapter is wrapped in obj(), which
 * opens and closes the JSON object around the inner fromJson and toJson, so the adapters here only
 * handle the fields inside. Reading accepts keys in any order, while writing emits them in the
 * order the code lists.
 */
package com.alneren.products.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.DoubleAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.alneren.products.ShopProductsBarQuery

public object ShopProductsBarQuery_ResponseAdapter {
  public object Data : Adapter<ShopProductsBarQuery.Data> {
    private val RESPONSE_NAMES: List<String> = listOf("shopProductsBar")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ShopProductsBarQuery.Data {
      var shopProductsBar: ShopProductsBarQuery.ShopProductsBar? = null
      // There is no nullable() wrapper here, and if the key is absent the !! below throws
      // NullPointerException.
      while (reader.selectName(RESPONSE_NAMES) == 0) {
        shopProductsBar = ShopProductsBar.obj().fromJson(reader, customScalarAdapters)
      }
      return ShopProductsBarQuery.Data(
        shopProductsBar = shopProductsBar!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ShopProductsBarQuery.Data
    ) {
      writer.name("shopProductsBar")
      ShopProductsBar.obj().toJson(writer, customScalarAdapters, value.shopProductsBar)
    }
  }

  public object ShopProductsBar : Adapter<ShopProductsBarQuery.ShopProductsBar> {
    private val RESPONSE_NAMES: List<String> = listOf("products")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ShopProductsBarQuery.ShopProductsBar {
      var products: List<ShopProductsBarQuery.Product>? = null
      while (reader.selectName(RESPONSE_NAMES) == 0) {
        // list() reads a JSON array and applies the Product adapter to each element, so an empty
        // array gives an empty list while a missing key fails at the !!.
        products = Product.obj().list().fromJson(reader, customScalarAdapters)
      }
      return ShopProductsBarQuery.ShopProductsBar(
        products = products!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ShopProductsBarQuery.ShopProductsBar
    ) {
      writer.name("products")
      Product.obj().list().toJson(writer, customScalarAdapters, value.products)
    }
  }

  public object Product : Adapter<ShopProductsBarQuery.Product> {
    /**
     * A name's index is its branch number in fromJson: "is_new_product" at index 3 fills
     * isNewProduct, and "backgroundImageUrl" at 11 fills backgroundImageUrl. Inserting a name
     * shifts every later branch.
     */
    private val RESPONSE_NAMES: List<String> = listOf("productId", "productName", "productImage",
        "is_new_product", "maxRetailPrice", "sellingPrice", "bgColor", "targetUrl", "altText",
        "category", "productSku", "backgroundImageUrl")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ShopProductsBarQuery.Product {
      // Every field starts null so the constructor call below can tell which keys were seen.
      var productId: String? = null
      var productName: String? = null
      var productImage: ShopProductsBarQuery.ProductImage? = null
      var isNewProduct: Boolean? = null
      var maxRetailPrice: Double? = null
      var sellingPrice: Double? = null
      var bgColor: String? = null
      var targetUrl: String? = null
      var altText: String? = null
      var category: String? = null
      var productSku: String? = null
      var backgroundImageUrl: ShopProductsBarQuery.BackgroundImageUrl? = null
      // Keys may come in any order, and a repeated key keeps its last value. The loop ends when
      // selectName returns an index outside the list.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> productId = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> productName = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> productImage = ProductImage.obj().fromJson(reader, customScalarAdapters)
          // The JSON key is snake_case while the property is isNewProduct; the nullable adapter
          // lets the value be null, and an absent key leaves it null.
          3 -> isNewProduct = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          4 -> maxRetailPrice = DoubleAdapter.fromJson(reader, customScalarAdapters)
          5 -> sellingPrice = DoubleAdapter.fromJson(reader, customScalarAdapters)
          6 -> bgColor = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          7 -> targetUrl = StringAdapter.fromJson(reader, customScalarAdapters)
          8 -> altText = StringAdapter.fromJson(reader, customScalarAdapters)
          9 -> category = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          10 -> productSku = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // nullable() turns a JSON null here into null instead of reading it as an object.
          11 -> backgroundImageUrl =
              BackgroundImageUrl.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Seven fields use !!, so a product lacking, for example, sellingPrice throws
      // NullPointerException. isNewProduct, bgColor, category, productSku and backgroundImageUrl
      // may stay null.
      return ShopProductsBarQuery.Product(
        productId = productId!!,
        productName = productName!!,
        productImage = productImage!!,
        isNewProduct = isNewProduct,
        maxRetailPrice = maxRetailPrice!!,
        sellingPrice = sellingPrice!!,
        bgColor = bgColor,
        targetUrl = targetUrl!!,
        altText = altText!!,
        category = category,
        productSku = productSku,
        backgroundImageUrl = backgroundImageUrl
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ShopProductsBarQuery.Product
    ) {
      writer.name("productId")
      StringAdapter.toJson(writer, customScalarAdapters, value.productId)
      writer.name("productName")
      StringAdapter.toJson(writer, customScalarAdapters, value.productName)
      writer.name("productImage")
      ProductImage.obj().toJson(writer, customScalarAdapters, value.productImage)
      // Written under the same snake_case key that fromJson reads, so the output can be read back.
      writer.name("is_new_product")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.isNewProduct)
      writer.name("maxRetailPrice")
      DoubleAdapter.toJson(writer, customScalarAdapters, value.maxRetailPrice)
      writer.name("sellingPrice")
      DoubleAdapter.toJson(writer, customScalarAdapters, value.sellingPrice)
      writer.name("bgColor")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.bgColor)
      writer.name("targetUrl")
      StringAdapter.toJson(writer, customScalarAdapters, value.targetUrl)
      writer.name("altText")
      StringAdapter.toJson(writer, customScalarAdapters, value.altText)
      writer.name("category")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.category)
      writer.name("productSku")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.productSku)
      writer.name("backgroundImageUrl")
      // nullable() writes JSON null when backgroundImageUrl is null, and otherwise writes the
      // nested object with its src.
      BackgroundImageUrl.obj().nullable().toJson(writer, customScalarAdapters,
          value.backgroundImageUrl)
    }
  }

  /**
   * Reads and writes an object holding only a required src string. BackgroundImageUrl below has
   * the same shape but is a separate type, so a change to one does not reach the other.
   */
  public object ProductImage : Adapter<ShopProductsBarQuery.ProductImage> {
    private val RESPONSE_NAMES: List<String> = listOf("src")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ShopProductsBarQuery.ProductImage {
      var src: String? = null
      // Repeats while the next key is "src"; if the object has no src, the !! below throws.
      while (reader.selectName(RESPONSE_NAMES) == 0) {
        src = StringAdapter.fromJson(reader, customScalarAdapters)
      }
      return ShopProductsBarQuery.ProductImage(
        src = src!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ShopProductsBarQuery.ProductImage
    ) {
      writer.name("src")
      StringAdapter.toJson(writer, customScalarAdapters, value.src)
    }
  }

  public object BackgroundImageUrl : Adapter<ShopProductsBarQuery.BackgroundImageUrl> {
    private val RESPONSE_NAMES: List<String> = listOf("src")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ShopProductsBarQuery.BackgroundImageUrl {
      var src: String? = null
      // As in ProductImage, src must appear inside the object, yet the object itself may be null
      // on a product because Product reads it through nullable().
      while (reader.selectName(RESPONSE_NAMES) == 0) {
        src = StringAdapter.fromJson(reader, customScalarAdapters)
      }
      return ShopProductsBarQuery.BackgroundImageUrl(
        src = src!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ShopProductsBarQuery.BackgroundImageUrl
    ) {
      writer.name("src")
      StringAdapter.toJson(writer, customScalarAdapters, value.src)
    }
  }
}
