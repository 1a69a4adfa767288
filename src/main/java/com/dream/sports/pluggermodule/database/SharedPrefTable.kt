/*
 * Every key maps to a string in the private preferences file plugger_store.
 */
package com.dream.sports.pluggermodule.database

import android.content.Context

/**
 * KeyValueTable kept in the app's shared preferences.
 */
class SharedPrefTable(context: Context) : KeyValueTable {
    private val prefs = context.getSharedPreferences("plugger_store", Context.MODE_PRIVATE)

    override fun get(key: String): String? = prefs.getString(key, null)

    override fun get(key: String, fallbackValue: String): String = prefs.getString(key, fallbackValue) ?: fallbackValue

    /**
     * apply updates memory at once and writes to disk in the background, so a following get
     * already sees the value.
     */
    override fun set(key: String, value: String) = prefs.edit().putString(key, value).apply()

    override fun delete(key: String) = prefs.edit().remove(key).apply()

    /**
     * Returns a fresh copy with values turned to strings; changing it does not touch the
     * preferences.
     */
    override fun entrySet(): MutableSet<MutableMap.MutableEntry<String, String>> =
        prefs.all.mapValues { it.value.toString() }.toMutableMap().entries
}
