/*
 * Describes the ShopProductsBar GraphQL query for Apollo: an optional filter goes out as the
 * $filter argument, and the reply is parsed into Data. Data holds a bar with a list of Product
 * entries, and each entry carries prices, links, labels and nested image objects.
 * serializeVariables hands the filter to the variables adapter, adapter builds the response
 * parser, and document, id, name and rootField describe the operation. Each nested class defines
 * field-by-field equality and hashing, and query objects compare by filter alone.
 */
package com.alneren.products

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.alneren.products.adapter.ShopProductsBarQuery_ResponseAdapter
import com.alneren.products.adapter.ShopProductsBarQuery_VariablesAdapter
import com.alneren.products.selections.ShopProductsBarQuerySelections

/**
 * Optional<*> separates an absent filter from a present one; the star projection leaves the
 * wrapped value's type unchecked at this level.
 */
class ShopProductsBarQuery(
    val filter: Optional<*>,
) : Query<ShopProductsBarQuery.Data> {
    /**
     * shopProductsBar is non-null, so every Data holds a bar, though that bar's product list may
     * be empty.
     */
    class Data(
        val shopProductsBar: ShopProductsBar,
    ) : Query.Data {
        override fun toString(): String = "Data(shopProductsBar=$shopProductsBar)"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false

            if (shopProductsBar != other.shopProductsBar) return false

            return true
        }

        override fun hashCode(): Int {
            return shopProductsBar.hashCode()
        }
    }

    class ShopProductsBar(
        val products: List<Product>,
    ) {
        override fun toString(): String = "ShopProductsBar(products=$products)"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ShopProductsBar) return false

            if (products != other.products) return false

            return true
        }

        /**
         * List hashCode folds element hashes in order, so the same products in another order give
         * a different hash, just as equals compares the lists position by position.
         */
        override fun hashCode(): Int {
            return products.hashCode()
        }
    }

    class Product(
        val productId: String,
        val productName: String,
        val productImage: ProductImage,
        val isNewProduct: Boolean?,
        val maxRetailPrice: Double,
        val sellingPrice: Double,
        val bgColor: String?,
        val targetUrl: String,
        val altText: String,
        val category: String?,
        val productSku: String?,
        val backgroundImageUrl: BackgroundImageUrl?,
    ) {
        override fun toString(): String =
            "Product(productId=$productId, productName=$productName, productImage=$productImage, is_new_product=$isNewProduct, maxRetailPrice=$maxRetailPrice, sellingPrice=$sellingPrice, bgColor=$bgColor, targetUrl=$targetUrl, altText=$altText, category=$category, productSku=$productSku, backgroundImageUrl=$backgroundImageUrl)"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Product) return false

            if (productId != other.productId) return false
            if (productName != other.productName) return false
            if (productImage != other.productImage) return false
            if (isNewProduct != other.isNewProduct) return false
            // Prices compare with Double.compareTo rather than ==, so NaN equals NaN and 0.0
            // differs from -0.0. This agrees with Double.hashCode, which also tells 0.0 and -0.0
            // apart, so equal products always get equal hashes.
            if (maxRetailPrice.compareTo(other.maxRetailPrice) != 0) return false
            if (sellingPrice.compareTo(other.sellingPrice) != 0) return false
            if (bgColor != other.bgColor) return false
            if (targetUrl != other.targetUrl) return false
            if (altText != other.altText) return false
            if (category != other.category) return false
            if (productSku != other.productSku) return false
            if (backgroundImageUrl != other.backgroundImageUrl) return false

            return true
        }

        /**
         * Each nullable field adds 0 when null, and every step multiplies the running value by 31
         * before adding. Field order therefore changes the result: field hashes 1 then 2 give
         * 31*1+2 = 33, while 2 then 1 give 63.
         */
        override fun hashCode(): Int {
            var result = productId.hashCode()
            result = 31 * result + productName.hashCode()
            result = 31 * result + productImage.hashCode()
            result = 31 * result + (isNewProduct?.hashCode() ?: 0)
            result = 31 * result + maxRetailPrice.hashCode()
            result = 31 * result + sellingPrice.hashCode()
            result = 31 * result + (bgColor?.hashCode() ?: 0)
            result = 31 * result + targetUrl.hashCode()
            result = 31 * result + altText.hashCode()
            result = 31 * result + (category?.hashCode() ?: 0)
            result = 31 * result + (productSku?.hashCode() ?: 0)
            result = 31 * result + (backgroundImageUrl?.hashCode() ?: 0)
            return result
        }
    }

    class ProductImage(
        val src: String,
    ) {
        override fun toString(): String = "ProductImage(src=$src)"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ProductImage) return false

            if (src != other.src) return false

            return true
        }

        override fun hashCode(): Int {
            return src.hashCode()
        }
    }

    /**
     * Has the same single src field as ProductImage, yet the type check in equals means a
     * BackgroundImageUrl never equals a ProductImage, even with the same src.
     */
    class BackgroundImageUrl(
        val src: String,
    ) {
        override fun toString(): String = "BackgroundImageUrl(src=$src)"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BackgroundImageUrl) return false

            if (src != other.src) return false

            return true
        }

        override fun hashCode(): Int {
            return src.hashCode()
        }
    }

    override fun adapter(): Adapter<Data> {
        return ShopProductsBarQuery_ResponseAdapter.Data.obj()
    }

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
    ) {
        ShopProductsBarQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
    }

    override fun document(): String = Companion.document()

    /**
     * Builds a root field named data of the schema's Query type and attaches this query's
     * selection set to it.
     */
    override fun rootField(): CompiledField =
        CompiledField.Builder(
            name = "data",
            type = com.alneren.products.type.Query.type,
        ).selections(ShopProductsBarQuerySelections.selections).build()

    override fun id() = "058868b3669b858cee038c731c7141443193060f65213d94f8f1d277d6b507b0"

    override fun name(): String = "ShopProductsBar"

    /**
     * Only filter decides equality and hashing, and both rely on Optional's own equals and
     * hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShopProductsBarQuery) return false

        if (filter != other.filter) return false

        return true
    }

    override fun hashCode(): Int {
        return filter.hashCode()
    }

    override fun toString(): String = "ShopProductsBarQuery(filter=$filter)"

    companion object {
        /**
         * ${'$'} puts a literal dollar sign in the text, giving $filter; ShopSegmentFilter has no
         * !, so the argument is nullable in the schema, which fits the Optional filter property.
         */
        fun document() =
            "query ShopProductsBar(${'$'}filter: ShopSegmentFilter) { shopProductsBar(filter: ${'$'}filter) { products { productId productName productImage { src } is_new_product maxRetailPrice sellingPrice bgColor targetUrl altText category productSku bgColor backgroundImageUrl { src } } } }"
    }
}
