/*
 * Stateless helpers, apart from a cached user agent, that read device, network and app facts from
 * Android services, format values and compute small derived numbers. Several accept a null Context
 * or a missing system service and return a default or null. computeUserAgent must run before
 * getUserAgent returns anything but null.
 */
package com.dorvero.ng.utilities

import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.View
import android.webkit.WebSettings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.iab.omid.library.vmax.Omid
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Device, app and formatting helpers of the SDK. */
object Utility {
    /**
     * Written only by computeUserAgent, so getUserAgent returns null until that has run.
     */
    private var userAgent: String? = null

    @JvmStatic
    fun computeUserAgent(context: Context) {
        // If the WebView default user agent cannot be read, the JVM's http.agent property is used
        // instead.
        userAgent = try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            System.getProperty("http.agent")
        }
    }

    @JvmStatic
    fun getUserAgent(): String? = userAgent

    /** First: the limit-ad-tracking flag ("1" or "0"), second: the advertising id ("" when unavailable). */
    @JvmStatic
    fun computeAdvertisingId(context: Context?): Pair<String, String> {
        return try {
            // Throwable is caught, so a null context (through !!), a missing Play services library
            // or any failed lookup yields ("0", "") instead of a crash.
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context!!)
            Pair(if (info.isLimitAdTrackingEnabled) "1" else "0", info.id ?: "")
        } catch (e: Throwable) {
            VmaxLogger.showErrorLog("Advertising id unavailable: ${e.message}")
            Pair("0", "")
        }
    }

    /**
     * ASCII letters and digits only, at least one character. "ab12" passes; "ab-12" and accented
     * letters fail.
     */
    @JvmStatic
    fun isAlphanumeric(value: String): Boolean = value.matches(Regex("^[a-zA-Z0-9]+$"))

    /** The no-fill reason sent in the loss beacon: 1 no fill, 3 timed out, 2 any other error. */
    @JvmStatic
    fun getNoFillstatusCodeForMediation(errorCode: Int): String = when (errorCode) {
        1000, 6005 -> "1"
        402, 6003 -> "3"
        else -> "2"
    }

    @JvmStatic
    fun getAppVersion(context: Context?): String? = try {
        context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName
    } catch (e: Exception) {
        null
    }

    /** 4 on a television, 1 on any other device (phone or tablet). */
    @JvmStatic
    fun getDeviceType(context: Context?): Int = if (context != null && isTelevision(context)) 4 else 1

    /**
     * Uses the smallest screen width in dp, so rotation does not change the answer. A null context
     * gives 0 and so false.
     */
    @JvmStatic
    fun isTablet(context: Context?): Boolean =
        (context?.resources?.configuration?.smallestScreenWidthDp ?: 0) >= 600

    /** "1" wifi, "6" ethernet, "3"/"4"/"5"/"7" cellular 2G/3G/4G/5G, "2" cellular of unknown kind, null offline. */
    @JvmStatic
    fun getNetworkClass(context: Context?): String? {
        // Wi-Fi and Ethernet are recognised through either NetworkCapabilities or the legacy type.
        // The cellular subtype is only mapped when neither matched.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return null
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        // No active network info means null, even if capabilities were found.
        @Suppress("DEPRECATION")
        val info = manager.activeNetworkInfo ?: return null
        if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true || info.type == ConnectivityManager.TYPE_WIFI) return "1"
        if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true || info.type == ConnectivityManager.TYPE_ETHERNET) return "6"
        // An unlisted subtype, such as NETWORK_TYPE_UNKNOWN, falls to "2".
        @Suppress("DEPRECATION")
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "3"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "4"
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "5"
            TelephonyManager.NETWORK_TYPE_NR -> "7"
            else -> "2"
        }
    }

    @JvmStatic
    fun getCurrentLocale(context: Context): String? = context.resources.configuration.locales[0]?.language

    @JvmStatic
    fun getSimOperatorOrMccMnc(context: Context): String? {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return null
        // A null or empty SIM operator code falls back to the operator of the network the device
        // is registered on.
        return manager.simOperator?.takeIf { it.isNotEmpty() } ?: manager.networkOperator
    }

    @JvmStatic
    fun getCarrierName(context: Context): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkOperatorName

    /** The cell's location area code needs a location permission the SDK does not ask for: unknown. */
    @JvmStatic
    fun getLac(): Int? = null

    /** HMAC-SHA256 of data under key, Base64 without line breaks; null if the JVM cannot compute it. */
    @JvmStatic
    fun calculateHMAC(data: String, key: String): String? = try {
        // Kotlin's toByteArray encodes key and data as UTF-8. NO_WRAP keeps the output on one
        // line, so the 32-byte digest always becomes 44 Base64 characters.
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
        Base64.encodeToString(mac.doFinal(data.toByteArray()), Base64.NO_WRAP)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName

    @JvmStatic
    fun isChrometabAvailable(context: Context): Boolean {
        // Any installed package that exposes the Custom Tabs service counts. Zero matches gives
        // false.
        val intent = Intent("android.support.customtabs.action.CustomTabsService")
        return context.packageManager.queryIntentServices(intent, 0).isNotEmpty()
    }

    @JvmStatic
    fun getOmidVersionIfPresent(): String? = try {
        // Throwable is caught so that a missing OM library class, which surfaces as an Error
        // rather than an Exception, gives null.
        Omid.getVersion()
    } catch (e: Throwable) {
        null
    }

    /** Cache buster for [ccb] macros: eight random digits. */
    @JvmStatic
    fun generateCcb(): String = (10000000 + Random().nextInt(90000000)).toString()

    /** The configuration's orientation: 0 undefined, 1 portrait, 2 landscape. */
    @JvmStatic
    fun fetchOrientation(context: Context): Int = context.resources.configuration.orientation

    /** Minutes east of UTC right now. */
    @JvmStatic
    fun getUtcOffset(): Int? = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000

    /**
     * The mode type comes from getCurrentModeType; getDeviceType builds on this check.
     */
    @JvmStatic
    fun isTelevision(context: Context): Boolean = getCurrentModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION

    /** Whole seconds as m:ss. */
    @JvmStatic
    fun formatSeconds(seconds: Long): String = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)

    @JvmStatic
    fun isRTLSupportEnabled(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** Share of the view's area that is on screen, 0..100. */
    @JvmStatic
    fun getVisiblePercent(view: View?): Int {
        // Zero-sized views and views with no visible part return 0 before the division, so the
        // divisor is never zero.
        if (view == null || view.width <= 0 || view.height <= 0) return 0
        val rect = Rect()
        if (!view.getGlobalVisibleRect(rect)) return 0
        // Long arithmetic keeps 100 × width × height within range. Example: a 1080×600 view with a
        // 1080×300 visible rect gives 100×1080×300 / (1080×600) = 50.
        return (100L * rect.width() * rect.height() / (view.width.toLong() * view.height)).toInt()
    }

    /**
     * Uses the system display density and truncates: at density 2.75, 10 dp becomes 27 px.
     */
    @JvmStatic
    fun convertDpToPixel(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /** True while the heap in use stays under the given percentage of the heap the VM may grow to. */
    @JvmStatic
    fun isMemoryAvailable(thresholdPercentage: Double): Boolean {
        val runtime = Runtime.getRuntime()
        // Used heap is what the VM has allocated minus its free part. Example: 64 MB used of a 256
        // MB maximum is 25.0, under a threshold of 80.0, so the result is true.
        val used = runtime.totalMemory() - runtime.freeMemory()
        return used * 100.0 / runtime.maxMemory() < thresholdPercentage
    }

    /**
     * A missing UiModeManager counts as the normal mode type, so isTelevision gives false.
     */
    @JvmStatic
    fun getCurrentModeType(context: Context): Int =
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?)?.currentModeType
            ?: Configuration.UI_MODE_TYPE_NORMAL
}
