/*
 * Read-only device and app facts: context, package, app version, OS, maker, model, OS version and
 * resolution.
 */
package com.dream.sports.pluggermodule.devicemanager

import android.content.Context

interface IDevice {
    val applicationContext: Context
    val packageName: String
    val appVersionName: String
    val deviceOs: String
    val deviceManufacturer: String
    val deviceModel: String
    val deviceOsVersion: String
    val deviceResolution: String
}
