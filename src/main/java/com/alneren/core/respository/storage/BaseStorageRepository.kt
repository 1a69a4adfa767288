package com.alneren.core.respository.storage

import android.content.Context

/** Reads the core's stored values; clear() forgets them all (logout). */
class BaseStorageRepository(context: Context) {
    private val preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun clear() {
        preferences.edit().clear().apply()
    }

    companion object {
        const val FILE_NAME = "alneren_core"
    }
}
