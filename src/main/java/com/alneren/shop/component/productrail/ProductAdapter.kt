/*
 * Shows a list of products in a RecyclerView and opens a product's web page when a row is tapped.
 * onBindViewHolder hands each product to ViewHolder.bind, which loads the image with Glide and
 * fills name, alt text, selling price and, when there is a discount, the struck-through maximum
 * price and percentage. A tap slugifies the category and alt text into a page path, calls
 * onProductClick, then starts WebViewActivity with that URL and the current refresh token.
 * updateProducts swaps in a new list and token and redraws every row, so later taps use the new
 * token.
 */
package com.alneren.shop.component.productrail

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.alneren.products.ShopProductsBarQuery.Product
import com.alneren.shop.R

class ProductAdapter(
    val context: Context,
    productList: ArrayList<Product>,
    private var refreshToken: String?,
    private val onProductClick: (Product) -> Unit
) : RecyclerView.Adapter<ProductAdapter.ViewHolder>() {


    /**
     * Kept as a var so updateProducts can replace the whole list; position indexes in
     * onBindViewHolder refer to this list.
     */
    private var products = productList


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.b, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(products[position])
        val product = products[position]

        // Always bind fresh data when ViewHolder is recycled or reused
        holder.bind(product)

        holder.itemView.invalidate()  // Force redraw
        holder.itemView.setOnClickListener {
            openProductPage(holder, product)
        }
    }

    override fun getItemCount(): Int = products.size

    /**
     * The path is category slug, then category-plus-alt-text slug, then the SKU, with fixed query
     * parameters appended.
     */
    private fun openProductPage(holder: ViewHolder, product: Product) {

        val categoryName: String = holder.slugify(product.category)
        // Passing both values joins their slugs, e.g. "Skin Care" and "Face Wash" give
        // "skin-care-face-wash".
        val altText: String = holder.slugify(product.category, product.altText)
        val productSku: String? = product.productSku
        val url: String =
            "https://www.storefront.example/shop/category/$categoryName/$altText/$productSku?trafficSource=FCAndroid&webviewIntentSupported=true"

        val intent = Intent(context, WebViewActivity::class.java).apply {
            putExtra("url", url)
            putExtra("refreshToken", refreshToken)
        }
        // The callback runs before the activity starts, so it sees the click even if the launch
        // fails.
        onProductClick(product)
        context.startActivity(intent)


    }

    // Method to update data
    fun updateProducts(products: List<Product>, refreshToken: String?) {
        // Copying into a new ArrayList means later changes to the caller's list do not reach the
        // adapter until the next update.
        this.products = ArrayList(products)
        this.refreshToken = refreshToken
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val productImage: ImageView = itemView.findViewById(R.id.e)
        private val nameView: TextView = itemView.findViewById(R.id.f)
        private val altTextView: TextView = itemView.findViewById(R.id.b)
        private val sellingPriceView: TextView = itemView.findViewById(R.id.d)
        private val maxPriceView: TextView = itemView.findViewById(R.id.a)
        private val discountView: TextView = itemView.findViewById(R.id.c)

        fun bind(product: Product) {

            // Rounded percent saved against the maximum price, e.g. max 500 and selling 400 give
            // (100 / 500) * 100 = 20, shown as "20% Off".
            val discountPercentage =
                Math.round(((product.maxRetailPrice - product.sellingPrice) / product.maxRetailPrice) * 100)

            Glide.with(this@ProductAdapter.context.applicationContext)
                .load(product.productImage.src)
                .into(productImage)
            nameView.text = product.productName
            altTextView.text = product.altText
            sellingPriceView.text = "₹${product.sellingPrice}"
            // Equal prices round to zero, so both discount fields are blanked.
            if (discountPercentage != 0L) {
                maxPriceView.text = "₹${product.maxRetailPrice}"
                maxPriceView.paintFlags = maxPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                discountView.text = "$discountPercentage% Off"
            } else {
                maxPriceView.text = ""
                discountView.text = ""
            }

        }

        /**
         * Each input's runs of non-alphanumeric characters become one hyphen, inputs are joined by
         * hyphens and lowercased, e.g. "Skin Care" becomes "skin-care"; every input must be
         * non-null.
         */
        fun slugify(vararg input: String?): String {
            return input
                .map { it!!.replace(Regex("[^A-Z0-9]+", RegexOption.IGNORE_CASE), "-") }
                .joinToString("-")
                .lowercase()
        }

    }
}
