/*
 * Opens an ad's click-through URL. After trimming the string, http(s) links are first offered to
 * the host app's own package. Otherwise the code checks whether Chrome Custom Tabs are available
 * and branches on the URL scheme. The intent, fallback and other-scheme branches return true once
 * a launch call succeeds and false when every attempt finds no activity. sms and tel links are
 * launched at the end and fall through to return false. Any exception other than
 * ActivityNotFoundException is replaced by a VmaxCoreException.
 */
package com.dorvero.ng.internal

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.URLUtil

import androidx.browser.customtabs.CustomTabsIntent

import com.dorvero.ng.error.VmaxCoreException
import com.dorvero.ng.utilities.Utility
import com.dorvero.ng.utilities.VmaxLogger.Companion.showDebugLog

object VmaxCtaHandler {

    @JvmStatic
    @Throws(VmaxCoreException::class)
    fun performClick(c: Context, ctaUrl: String): Boolean {
        var ctaUrl = ctaUrl
        try {
            showDebugLog("Performing Ad click : $ctaUrl")
            if (!TextUtils.isEmpty(ctaUrl)) {
                var customTabsIntent: CustomTabsIntent?
                var intent: Intent
                // Parsed from the untrimmed string, so the scheme checks below see any leading
                // whitespace the trim later removes.
                var parsed_url = Uri.parse(ctaUrl)
                var start = 0
                val len = ctaUrl.length
                var end = len - 1
                var resShouldTrim = false
                // strip leading and trailing whitespace and control characters
                while (start <= end) {
                    val index = if (resShouldTrim == false) start else end
                    val match = ctaUrl[index] <= ' '
                    if (resShouldTrim == false) {
                        if (match) {
                            start++
                        } else {
                            resShouldTrim = true
                        }
                    } else {
                        if (match) {
                            end--
                        } else break
                    }
                }
                ctaUrl = ctaUrl.subSequence(start, end + 1).toString()

                // web links are offered to the host app itself first
                if (URLUtil.isHttpsUrl(ctaUrl) || URLUtil.isHttpUrl(ctaUrl)) {
                    // Limiting the intent to this package means only the host app's activities
                    // qualify; if none matches, startActivity throws and control continues below.
                    val packageName = Utility.getPackageName(c)
                    intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.setPackage(packageName)
                    intent.data = Uri.parse(ctaUrl)
                    try {
                        c.startActivity(intent)
                        showDebugLog("App itself can handle this intent")
                        return true
                    } catch (e: ActivityNotFoundException) {
                        // the app can't handle it, let it go further by using Chrometab
                    }
                }
                val isChromeTab = Utility.isChrometabAvailable(c)
                showDebugLog("isChromeTab : $isChromeTab")
                val builder: CustomTabsIntent.Builder
                if (isChromeTab) {
                    builder = CustomTabsIntent.Builder()
                    customTabsIntent = builder.build()
                    customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // The custom tab intent is pinned to Chrome's package and reused as the plain
                    // intent for the sms and tel branches.
                    customTabsIntent.intent.setPackage("com.android.chrome")
                    intent = customTabsIntent.intent
                } else {
                    intent = Intent(Intent.ACTION_VIEW)
                    customTabsIntent = null
                }
                // Scheme comparisons are exact-case, so "SMS:" goes to the generic branch.
                if ("sms" == parsed_url.scheme) {
                    if (parsed_url.toString().contains(";")) {
                        val smsUrl = parsed_url.toString()
                        // For "sms:123;body=hi" the data becomes "sms:123", and the text after
                        // ";body=" in the decoded URL, "hi", goes into the sms_body extra.
                        parsed_url = Uri.parse(parsed_url.toString().substring(parsed_url.toString().indexOf("sms:"), parsed_url.toString().indexOf(";")))
                        intent.data = parsed_url
                        val decodedUrl = Uri.decode(smsUrl)
                        val sms_body = "sms_body"
                        val bodyStart = decodedUrl.indexOf(";body=")
                        if (bodyStart >= 0) {
                            val bodyText = decodedUrl.substring(bodyStart + 6)
                            intent.putExtra(sms_body, bodyText)
                        }
                    }
                    else {
                        intent.data = Uri.parse(parsed_url.toString())
                    }
                } else if ("tel" == parsed_url.scheme) {
                    intent.data = parsed_url
                } else if ("intent" == parsed_url.scheme) {
                    var launchMsg: String
                    // The component and selector are cleared so the parsed intent resolves only
                    // through its action, data and categories, limited to browsable activities.
                    val myIntent = Intent.parseUri(ctaUrl, Intent.URI_INTENT_SCHEME)
                    myIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                    myIntent.component = null
                    myIntent.selector = null
                    myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    launchMsg = "Intent launched with chrometab"
                    try {
                        c.startActivity(myIntent)
                        return true
                    } catch (e2: ActivityNotFoundException) {
                        val browserFallbackUrl = myIntent.getStringExtra("browser_fallback_url")
                        showDebugLog("Deeplink fallbackUrl=" + browserFallbackUrl)
                        // open the fallback url in a Chrome Custom Tab, or with a plain view intent
                        try {
                            val fallbackURI = Uri.parse(browserFallbackUrl)
                            if (isChromeTab) {
                                // In this branch launchMsg keeps the chrometab wording.
                                customTabsIntent!!.intent.setPackage("com.android.chrome")
                                customTabsIntent.intent.data = fallbackURI
                                customTabsIntent.launchUrl(c, fallbackURI)
                            } else {
                                val fallbackIntent = Intent(Intent.ACTION_VIEW)
                                fallbackIntent.data = fallbackURI
                                fallbackIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                c.startActivity(fallbackIntent)
                                launchMsg = "Deeplink fallback attempted"
                            }
                            showDebugLog(launchMsg)
                            return true
                        } catch (e1: ActivityNotFoundException) {
                            return false
                        }
                    }
                } else {
                    var launchMsg = "Intent launched with chrometab"
                    try {
                        // customTabsIntent is non-null whenever isChromeTab is true, as set above.
                        if (isChromeTab) {
                            customTabsIntent!!.intent.setPackage("com.android.chrome")
                            customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            customTabsIntent.intent.data = parsed_url
                            customTabsIntent.launchUrl(c, parsed_url)
                        } else {
                            val viewIntent = Intent(Intent.ACTION_VIEW)
                            viewIntent.data = parsed_url
                            viewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            c.startActivity(viewIntent)
                            launchMsg = "Intent launched with regular intent"
                        }
                        showDebugLog(launchMsg)
                        return true
                    } catch (e: ActivityNotFoundException) {
                        // If the custom tab or view intent finds no activity, a plain VIEW intent
                        // without a package is tried once more.
                        e.printStackTrace()
                        try {
                            launchMsg = "Intent launched with regular intent"
                            val viewIntent = Intent(Intent.ACTION_VIEW)
                            viewIntent.data = parsed_url
                            viewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            c.startActivity(viewIntent)
                            showDebugLog(launchMsg)
                            return true
                        } catch (e1: ActivityNotFoundException) {
                            return false
                        }
                    }
                }

                // only sms and tel links get here
                if (isChromeTab && c is Activity) {
                    showDebugLog("Opening on chrometab")
                    try {
                        customTabsIntent!!.launchUrl(c, Uri.parse(parsed_url.toString()))
                    } catch (e: ActivityNotFoundException) {
                        // nothing can open the link
                    }
                } else {
                    try {
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        c.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // nothing can open the link
                    }
                }
            }
            // Reached for an empty URL and after the sms and tel launches.
            return false
        } catch (e: Exception) {
            // The original exception is not attached to the thrown one.
            throw VmaxCoreException("Error while performing ad click")
        }
    }
}
