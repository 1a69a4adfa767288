/*
 * Flattens a Product into a mutable map of its SKU, name, prices, target URL and alt text, plus a
 * fixed source label.
 */
package com.alneren.shop.component.productrail

import com.alneren.products.ShopProductsBarQuery.Product

fun toProductMap(product: Product): MutableMap<String, Any?> = mutableMapOf(
    "productSku" to product.productSku,
    "productName" to product.productName,
    "maxRetailPrice" to product.maxRetailPrice,
    "sellingPrice" to product.sellingPrice,
    "targetUrl" to product.targetUrl,
    "altText" to product.altText,
    "source" to "FCHomePage"
)
