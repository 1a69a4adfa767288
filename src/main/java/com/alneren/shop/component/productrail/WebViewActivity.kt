package com.alneren.shop.component.productrail

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows the storefront page given in the extra "url". The user's refresh token (extra "refreshToken") goes along as
 * a request header, so the store can sign the user in.
 */
class WebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        val refreshToken = intent.getStringExtra("refreshToken")
        webView.loadUrl(intent.getStringExtra("url").orEmpty(), if (refreshToken.isNullOrEmpty()) emptyMap() else mapOf("refreshtoken" to refreshToken))
    }
}
