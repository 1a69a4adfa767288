package com.alneren.core.respository.storage

import android.content.Context

/** The core's key-value store (one SharedPreferences file, shared with BaseStorageRepository). */
class SharedPrefTable(context: Context) {
    private val preferences = context.getSharedPreferences(BaseStorageRepository.FILE_NAME, Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String): String = preferences.getString(key, defaultValue) ?: defaultValue

    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
