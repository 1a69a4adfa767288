package com.alneren.core.respository

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.alneren.core.respository.storage.Database

/** This device and its stored session (the refresh token lives in the core's store). */
class Device private constructor(private val context: Context) : IDevice {
    private val database = Database(context)

    override fun getDeviceManufacturer(): String = Build.MANUFACTURER

    @SuppressLint("HardwareIds")
    override fun getDeviceId(): String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    override fun getDeviceModel(): String = Build.MODEL

    override fun getDeviceResolution(): String = context.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }

    override fun getDeviceVersion(): String = Build.VERSION.RELEASE

    override fun getDatabase(): Database = database

    fun getRefreshToken(): String = database.getSharedPrefTable().getString("refresh_token", "")

    companion object {
        @Volatile
        private var instance: Device? = null

        @JvmStatic
        fun getInstance(context: Context): Device =
            instance ?: synchronized(this) { instance ?: Device(context.applicationContext).also { instance = it } }
    }
}
