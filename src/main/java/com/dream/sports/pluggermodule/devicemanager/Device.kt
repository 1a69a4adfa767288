/*
 * Reads package and build facts once at construction, so every property is a fixed snapshot.
 */
package com.dream.sports.pluggermodule.devicemanager

import android.content.Context
import android.os.Build

/**
 * The device and app facts global props carry, read from the application context.
 */
class Device(context: Context) : IDevice {
    override val applicationContext: Context = context.applicationContext
    override val packageName: String = applicationContext.packageName
    /**
     * Falls back to an empty string when the package has no version name.
     */
    override val appVersionName: String =
        applicationContext.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    override val deviceOs: String = "Android"
    override val deviceManufacturer: String = Build.MANUFACTURER
    override val deviceModel: String = Build.MODEL
    override val deviceOsVersion: String = Build.VERSION.RELEASE
    /**
     * Gives pixel width then height at construction time, for example 1080x2400. Later display
     * changes are not picked up.
     */
    override val deviceResolution: String =
        applicationContext.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }
}
