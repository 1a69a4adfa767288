/*
 * Shows a horizontal product rail for a React Native screen: a header of title text and a chevron
 * over a horizontal RecyclerView. loadRail starts two repository requests in parallel on IO and
 * waits for both. The results are then posted to the main thread, which fills the header, applies
 * the theme and hands the products to the adapter. Clicking the header or chevron opens
 * WebViewActivity with a built shop URL and the refresh token. Analytics events go through
 * analyticsCallback, are converted to a bridge map and are sent to JS under this view's id.
 */
package com.alneren.shop.component.productrail

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apollographql.apollo3.api.ApolloResponse
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.alneren.products.FetchWidgetSegmentsQuery
import com.alneren.products.ShopProductsBarQuery
import com.alneren.products.type.ShopSegmentFilter
import com.alneren.shop.R
import com.alneren.shop.component.productrail.interfaces.ProductEvent
import com.alneren.shop.repo.ProductRepository
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * reactContext has no default and is used only by emitEvent to reach the JS event emitter.
 */
class ProductRailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    private val reactContext: ReactContext
) : FrameLayout(context, attrs, defStyle) {

    private lateinit var recyclerView: RecyclerView
    private lateinit var header: TextView
    private lateinit var chevronIcon: ImageView

    /**
     * Set by loadRail and read later: it is passed to the adapter with each product list and sent
     * as the "refreshToken" extra when a link opens.
     */
    var refreshToken : String? = null
    /**
     * Only the exact value "dark" selects dark mode in setTheme; null or any other string selects
     * light.
     */
    var appTheme: String? = null

    /**
     * Every tracking method calls this, so all analytics reach JS through emitEvent under the
     * event name the caller gives.
     */
    private val analyticsCallback: (String, Map<String, Any?>) -> Unit = { event, params ->
        emitEvent(eventName = event, params = params)
    }

    /**
     * Given to the adapter, which calls it with the product that was tapped.
     */
    private val productClickListener : (ShopProductsBarQuery.Product) -> Unit = { product ->
        trackProductClick(product = product)
    }

    /**
     * Starts with an empty list; products arrive only through submitProducts.
     */
    private val adapter = ProductAdapter(context, arrayListOf(), "", productClickListener)

    /**
     * Created and initialized once per view with the view's context, before the init block runs.
     */
    private val repository: ProductRepository = ProductRepository().apply {
            initialize(context, "", false)
    }

    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        // The RecyclerView is added before the header, so the FrameLayout draws the header on top
        // of the list's upper edge; the list's 80px top padding leaves room for it.
        createRecyclerView()
        createHeader()
    }

    private fun createHeader() {
        val headerLayout = LinearLayout(context)
        header = TextView(context).apply {
            textSize = 16f
            typeface = ResourcesCompat.getFont(context, R.font.latolatin_bold)
        }

        headerLayout.addView(header, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Margins are raw pixels, not dp, so the gaps look different on different screen
            // densities.
            setMargins(75, 0, 8, 0)
        })

        chevronIcon = ImageView(context).apply {
            setImageResource(R.drawable.right_arrow_dark)
        }

        headerLayout.addView(chevronIcon, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = 12
        })

        addView(headerLayout)
    }

    private fun createRecyclerView() {
        recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val paddingPx = context.resources.getDimensionPixelSize(R.dimen.cream_gap)
            // The top padding of 80px keeps the first row below the overlaid header.
            setPadding(paddingPx, 80, 50, 0)
            adapter = this@ProductRailView.adapter
        }
        addView(recyclerView)
    }

    /**
     * Measures this view at its current exact size, then re-measures each child at its own
     * measured size and lays it out in place. Title or product changes made after the async load
     * are laid out at once instead of waiting for a later layout pass.
     */
    private fun relayout() {
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        requestLayout()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(
                MeasureSpec.makeMeasureSpec(child.measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(child.measuredHeight, MeasureSpec.EXACTLY)
            )
            child.layout(child.left, child.top, child.left + child.measuredWidth, child.top + child.measuredHeight)
        }
    }

    /**
     * Entry point for callers. The fetch starts before the fields are set, but appTheme and
     * refreshToken are read only when results are applied, not when the request is sent.
     */
    fun loadRail(shopSegmentId: Int, placement: String, widgetId: Int, railTheme: String, refreshToken: String?) {
        // request gql for fetching products
        fetchProducts(shopSegmentId, placement, widgetId)
        this.refreshToken = refreshToken
        appTheme = railTheme
    }

    private fun fetchProducts(shopSegmentId: Int, placement: String, widgetId: Int) {
        // Logs anything that escapes the try/catch below.
        val handler = CoroutineExceptionHandler { _, exception ->
            Log.d("coroutineException", exception.message ?: "CoroutineExceptionHandler")
        }
        // A new scope is made on each call and is not tied to the view, so calling loadRail twice
        // runs two independent fetches.
        CoroutineScope(Dispatchers.IO + handler).launch {
                try {
                    // Both requests start at once; awaiting them in turn still waits only for the
                    // slower one.
                    val titleDeferred = async(Dispatchers.IO) {
                        repository.fetchWidgetSegments(widgetId)
                    }
                    val productsDeferred = async(Dispatchers.IO) {
                        repository.fetchShopProducts(ShopSegmentFilter(placement, shopSegmentId))
                    }
                    // Both requests complete before either result is shown
                    val titleResponse = titleDeferred.await()
                    val productsResponse = productsDeferred.await()
                    // The title is applied before the products; a null response of either kind is
                    // skipped.
                    withContext(Dispatchers.Main){
                        titleResponse?.let {
                            dispatchTitle(it)
                        }
                    }
                    withContext(Dispatchers.Main){
                        productsResponse?.let {
                            dispatchProducts(it)
                        }
                    }
                } catch (ex: Throwable) {
                    // Any exception from either request drops both results, so the rail shows
                    // neither a title nor products.
                    Log.e("fetchProducts Error", ex.message.orEmpty())
                }
            }
    }

    private fun dispatchTitle(response: ApolloResponse<FetchWidgetSegmentsQuery.Data>) {
        // The caller is already on the main thread; posting defers the work to a later turn of the
        // loop, and the title still runs before the products because it is posted first.
        Handler(Looper.getMainLooper()).post {
            applyTitle(response)
        }
    }

    private fun applyTitle(response: ApolloResponse<FetchWidgetSegmentsQuery.Data>) {
        val rootData = response.data
        val widgetData = rootData?.fetchWidgetSegments
        val title = widgetData?.title

        // The header is filled only for a non-empty title. For example, a title of "" keeps the
        // old text, shows the placeholder chevron and skips setTheme.
        if (rootData != null && widgetData != null && title?.isNotEmpty() == true){
            updateTitle(title, widgetData.seeAllTargetUrl)
            updateChevron(title, widgetData.seeAllTargetUrl)
            setTheme(appTheme)
        }
        else{
            chevronIcon.setImageResource(R.drawable.chevron_placeholder)
        }
        relayout()
    }

    private fun setTheme(theme: String?) {
        // Example: appTheme "Dark" does not equal "dark", so light mode and the dark arrow are
        // used.
        val isDarkTheme = theme == "dark"
        if (isDarkTheme) {
            // setDefaultNightMode is an app-wide AppCompat setting, not one for this view, so it
            // affects other screens as well.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            chevronIcon.setImageResource(R.drawable.right_arrow_light)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            chevronIcon.setImageResource(R.drawable.right_arrow_dark)
        }

        // The colour is read after the night mode is set and is applied to the header text.
        val textColor = ContextCompat.getColor(context, R.color.text_color)
        header.setTextColor(textColor)

        // Rebinds the product cards so they pick up the theme just set.
        refreshAdapter()
    }

    private fun dispatchProducts(response: ApolloResponse<ShopProductsBarQuery.Data>) {
        Handler(Looper.getMainLooper()).post {
            applyProducts(response)
        }
    }

    private fun applyProducts(response: ApolloResponse<ShopProductsBarQuery.Data>) {
        val rootData = response.data

        // A null or empty product list leaves the adapter unchanged and sends no listing-loaded
        // event.
        if (rootData != null && rootData.shopProductsBar.products.isNotEmpty()) {
            val productList = rootData.shopProductsBar.products
            submitProducts(productList)
            trackListingLoaded()
        }
    }

    private fun submitProducts(products: List<ShopProductsBarQuery.Product>) {
        // The adapter receives the refresh token as it stands when the products arrive.
        adapter.updateProducts(products, refreshToken)
        relayout()
    }

    fun updateTitle(newText: String, targetUrl: String?) {
        header.text = newText
        // With a null or empty URL no new click listener is set on the header.
        if (targetUrl != null && targetUrl.isNotEmpty()) {
            header.setOnClickListener {
                openShopPage(targetUrl, this, newText, it)
            }
        }
    }

    fun updateChevron(newText: String, targetUrl: String?) {
        if (targetUrl != null && targetUrl.isNotEmpty()) {
            chevronIcon.setOnClickListener {
                openChevronLink(targetUrl, this, it)
            }
        }
    }

    private fun refreshAdapter() {
        val currentAdapter = recyclerView.adapter
        // Assigning the same adapter again makes RecyclerView drop its current item views and bind
        // them again.
        recyclerView.adapter = currentAdapter // Reset adapter to apply theme change
    }

    private fun openShopPage(shopPath: String, view: ProductRailView, title: String, clickedView: View) {
        val rootUrl = "https://www.storefront.example/shop"
        val queryParams = "trafficSource=FCAndroid&webviewIntentSupported=true"
        // Example: a shopPath of "/deals" first gives ".../shop//deals?..." and the replace turns
        // it into ".../shop/deals?...". The replace acts on every "shop//" in the string.
        val fullUrl = "$rootUrl/$shopPath?$queryParams".replace("shop//", "shop/")

        // Intent to open the WebViewActivity
        val intent = Intent(view.context, WebViewActivity::class.java).apply {
            putExtra("url", fullUrl) // Pass the URL to WebViewActivity
            // The token is read from this view when the link is clicked.
            putExtra("refreshToken", refreshToken)
        }
        // Emit analytic Event
        view.trackViewAll(title = title, targetUrl = shopPath)

        // The view-all event is emitted before the activity starts.
        view.context.startActivity(intent)
    }

    /**
     * Builds the same URL and intent as openShopPage but emits no analytics event.
     */
    private fun openChevronLink(shopPath: String, view: ProductRailView, clickedView: View) {
        val rootUrl = "https://www.storefront.example/shop"
        val queryParams = "trafficSource=FCAndroid&webviewIntentSupported=true"
        val fullUrl = "$rootUrl/$shopPath?$queryParams".replace("shop//", "shop/")

        // Intent to open the WebViewActivity
        val intent = Intent(view.context, WebViewActivity::class.java).apply {
            putExtra("url", fullUrl) // Pass the URL to WebViewActivity
            putExtra("refreshToken", refreshToken)
        }

        view.context.startActivity(intent)
    }

    /****************************** Handle Analytic Events *********************************/

    private fun emitEvent(eventName: String, params: Map<String, Any?>) {
        // Runs in GlobalScope on the default dispatcher, so the event is built and sent off the
        // main thread.
        GlobalScope.launch {
            val paramsMap = Arguments.createMap()
            for ((key, value) in params) {
                // Only String, Int, Double and Boolean are kept as typed values; a Long such as
                // 5L, a Float, a nested map or a null value is sent as null.
                when (value) {
                    is String -> paramsMap.putString(key, value)
                    is Int -> paramsMap.putInt(key, value)
                    is Double -> paramsMap.putDouble(key, value)
                    is Boolean -> paramsMap.putBoolean(key, value)
                    else -> paramsMap.putNull(key)
                }
            }
            // The event is addressed by this View's id, which React Native uses to route it to the
            // matching JS component.
            reactContext
                .getJSModule(RCTEventEmitter::class.java)
                .receiveEvent(id, eventName, paramsMap)
        }
    }

    private fun trackProductClick(product: ShopProductsBarQuery.Product) {
        // The product's fields from toProductMap are sent with the click event name added to them.
        analyticsCallback(
            "onAnalyticsEvent",
            toProductMap(product)
                .apply {
                    put("eventName", ProductEvent.PRODUCT_CLICKED.eventName)
                }
        )
    }

    private fun trackViewAll(title: String, targetUrl: String) {
        analyticsCallback(
            "onAnalyticsEvent",
            mapOf(
                "title" to title,
                "targetUrl" to targetUrl,
                "eventName" to ProductEvent.VIEW_ALL_CLICKED.eventName
            )
        )
    }

    /**
     * The source is always "FCHomePage", whatever screen hosts the rail.
     */
    private fun trackListingLoaded() {
        analyticsCallback(
            "onAnalyticsEvent",
            mapOf(
                "source" to "FCHomePage",
                "eventName" to ProductEvent.PRODUCT_LISTING_LOADED.eventName
            )
        )
    }
}
