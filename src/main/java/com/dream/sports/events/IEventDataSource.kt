/*
 * Declares the storage, network, config and device operations that the events code relies on.
 * Database and network methods are suspend functions, and each database call takes the caller's
 * coroutine scope. Header and device access are plain calls.
 */
package com.dream.sports.events

import com.dream.sports.pluggermodule.database.DBEvents
import com.dream.sports.pluggermodule.devicemanager.IDevice
import com.dream.sports.pluggermodule.network.NetworkState
import kotlinx.coroutines.CoroutineScope

interface IEventDataSource {
     suspend fun send(eventBatch: EventBatchInternal): NetworkState<Any>?
     suspend fun persistEvent(scope: CoroutineScope, events: DBEvents)
     suspend fun persistEventBatch(scope: CoroutineScope, events: List<DBEvents>)
     suspend fun clearDatabase(
        scope: CoroutineScope,
        columnId: ArrayList<String>,
        status: String,
        limit: Int
    ):Int? //Returns the no. of rows deleted
     suspend fun clearDatabaseWithoutStatus(scope: CoroutineScope,columnId: ArrayList<String>, status: String):Int?
     fun addAPIKeyToHeader()
     fun getDevice(): IDevice
     suspend fun retrieveUnFilteredEventsFromDB(scope: CoroutineScope,columnId: ArrayList<String>) : List<DBEvents>
     suspend fun retrieveFilteredEventsFromDB(scope: CoroutineScope,columnId: ArrayList<String>) : List<DBEvents>
     suspend fun saveClientConfigData(key: String, config: String)
     /**
      * This overload returns the locally cached config string, while the overload below fetches
      * the config over the network.
      */
     suspend fun getClientConfigData(key: String): String?
     suspend fun getClientConfigData(headers: Map<String, String>): NetworkState<Any>?
}
