/*
 * Top-level helpers that read device and app facts as plain strings or booleans. They cover
 * connectivity, the app's label and version, and build fields, display size and carrier. A missing
 * system service or a null value gives false or an empty string rather than null.
 */
package com.garmeza.analytics.utils

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager

fun isOnline(context: Context): Boolean =
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo?.isConnected == true

fun isNetworkConnected(application: Application): Boolean = isOnline(application)

fun getAppName(context: Context): String = context.applicationInfo.loadLabel(context.packageManager).toString()

fun getAppVersion(application: Application): String =
    application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: ""

fun getOs(): String = "Android"

fun getMobile(): String = Build.MANUFACTURER

fun getModel(): String = Build.MODEL

fun getOsVersion(): String = Build.VERSION.RELEASE

fun getScreenResolution(application: Application): String =
    application.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }

fun getNetworkProvider(application: Application): String =
    (application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkOperatorName ?: ""
