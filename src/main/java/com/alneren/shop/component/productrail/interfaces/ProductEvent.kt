/*
 * Lists three product events, each paired with a fixed event-name string.
 */
package com.alneren.shop.component.productrail.interfaces

enum class ProductEvent(val eventName: String) {
    PRODUCT_LISTING_LOADED("ShopSegmentWidgetLoaded"),
    VIEW_ALL_CLICKED("ViewAllClicked"),
    PRODUCT_CLICKED("ProductClicked")
}
