// Stand-in for the async-storage "next" React Native library's Kotlin storage access (npm-only, not served by the
// registry; written for this project from its callers): a real key-value store on SharedPreferences.
package com.reactnativecommunity.asyncstorage.next

import android.content.Context

data class Entry(val key: String, val value: String?)

interface AsyncStorageAccess {
    suspend fun getValues(keys: List<String>): List<Entry>
}

class StorageModule private constructor(context: Context) : AsyncStorageAccess {
    private val prefs = context.getSharedPreferences("AsyncStorage", Context.MODE_PRIVATE)

    override suspend fun getValues(keys: List<String>): List<Entry> =
        keys.filter { prefs.contains(it) }.map { Entry(it, prefs.getString(it, null)) }

    companion object {
        @Volatile private var instance: StorageModule? = null

        @JvmStatic
        fun getStorageInstance(context: Context): AsyncStorageAccess =
            instance ?: synchronized(this) { instance ?: StorageModule(context.applicationContext).also { instance = it } }
    }
}
