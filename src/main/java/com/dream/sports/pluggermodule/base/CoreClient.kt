/*
 * Thin front for a plugin's storage and network work. Event calls go straight to the injected
 * DatabaseInjector, local data goes to its key-value table, and requests go to NetworkClient.
 */
package com.dream.sports.pluggermodule.base

import android.content.Context
import com.dream.sports.pluggermodule.database.DBEvents
import com.dream.sports.pluggermodule.network.NetworkClient
import com.dream.sports.pluggermodule.network.NetworkState
import com.dream.sports.pluggermodule.network.Request
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope

/**
 * A plugin's access to the network and to storage. Its fields are filled by CoreComponent.inject.
 */
class CoreClient {
    /**
     * Reading any of these before they are set throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    lateinit var databaseInjector: DatabaseInjector
    lateinit var gson: Gson
    lateinit var networkClient: NetworkClient
    lateinit var configProvider: IConfigProvider

    suspend fun getNetworkData(request: Request): NetworkState<Any>? = networkClient.getNetworkData(request)

    /**
     * Wraps the event in a one-element list, so it is written in its own transaction and replaces
     * any stored row with the same id.
     */
    fun insert(scope: CoroutineScope, event: DBEvents) = databaseInjector.insertAll(listOf(event))

    fun insertAll(scope: CoroutineScope, events: List<DBEvents>) = databaseInjector.insertAll(events)

    fun deleteAll(scope: CoroutineScope, ids: ArrayList<String>, status: String, type: Int): Int? =
        databaseInjector.delete(ids, status, type)

    /**
     * Passes a null type, so rows of any type match.
     */
    fun deleteWithoutStatus(scope: CoroutineScope, ids: ArrayList<String>, status: String): Int? =
        databaseInjector.delete(ids, status, null)

    fun retrieveAll(scope: CoroutineScope, status: String, ids: ArrayList<String>): List<DBEvents> =
        databaseInjector.retrieveAll(status, ids)

    fun saveLocalData(key: String, value: String) = databaseInjector.sharedPrefTable.set(key, value)

    fun getLocalData(key: String): String? = databaseInjector.sharedPrefTable.get(key)
}
