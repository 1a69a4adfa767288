/*
 * Implements the event data source by handing each operation to the module provider's core client,
 * config or device. Batches go out as POST_EVENTS requests with the current shared header map.
 * Rows are stored, fetched by status string and deleted through the core client's database calls.
 * Client config is either cached locally or fetched from the blacklisting config URL.
 */
package com.dream.sports.events

import com.dream.sports.pluggermodule.IModuleProvider
import com.dream.sports.pluggermodule.database.DBEvents
import com.dream.sports.pluggermodule.devicemanager.IDevice
import com.dream.sports.pluggermodule.network.NetworkState
import com.dream.sports.pluggermodule.network.Request
import com.dream.sports.pluggermodule.network.RequestType
import kotlinx.coroutines.CoroutineScope
import javax.inject.Inject

class EventsRepository @Inject constructor(private val moduleProvider: IModuleProvider):IEventDataSource {
    override suspend fun send(eventBatch: EventBatchInternal): NetworkState<Any>? {
        return moduleProvider.coreClient.getNetworkData(
            request =
            Request(
                RequestType.POST_EVENTS,
                headerMap = moduleProvider.config.httpConfig().headerMap,
                postBodyEvent = eventBatch
            )
        )
    }

    override suspend fun persistEvent(scope: CoroutineScope,events: DBEvents) {
        moduleProvider.coreClient.insert(scope, events)

    }

    override suspend fun persistEventBatch(scope: CoroutineScope,events: List<DBEvents>) {
        moduleProvider.coreClient.insertAll(scope, events)
    }

    override suspend fun clearDatabase(
        scope: CoroutineScope,
        columnId: ArrayList<String>,
        status: String,
        limit: Int) : Int? {
       // Passes the core client's result through unchanged, including null, as the count of
       // deleted rows.
       return   moduleProvider.coreClient.deleteAll(scope, columnId, status, limit)
    }

    override suspend fun clearDatabaseWithoutStatus(scope: CoroutineScope,columnId: ArrayList<String>, status: String): Int? {
        return  moduleProvider.coreClient.deleteWithoutStatus(scope, columnId, status)
    }

    /**
     * Copies the client API key from the plugger client config into the shared HTTP header map
     * under the "api-key" entry.
     */
    override fun addAPIKeyToHeader() {
        (moduleProvider.config.httpConfig()).updateHeaderMap(
            "api-key",
            moduleProvider.pluggerConfig.pluggerClientConfig().clientApiKey()
        )

    }

    override fun getDevice(): IDevice {
        return moduleProvider.device
    }

    override suspend fun retrieveUnFilteredEventsFromDB(scope: CoroutineScope,columnId: ArrayList<String>): List<DBEvents> {
        // The two retrieve methods differ only in the fixed status string passed: UNFILTERED here
        // and FILTERED below.
        return moduleProvider.coreClient.retrieveAll(scope,"UNFILTERED", columnId)
    }

    override suspend fun retrieveFilteredEventsFromDB(scope: CoroutineScope,columnId: ArrayList<String>): List<DBEvents> {
        return moduleProvider.coreClient.retrieveAll(scope,"FILTERED", columnId)
    }

    override suspend fun saveClientConfigData(key: String, config: String) {
        // The key argument is not used: saving and reading both use one fixed storage key, so only
        // one client config string is kept.
        return moduleProvider.coreClient.saveLocalData("Plugger_Events_Client_Config", config)
    }

    override suspend fun getClientConfigData(key: String):String? {
        return moduleProvider.coreClient.getLocalData("Plugger_Events_Client_Config")
    }

    override suspend fun getClientConfigData(
        headers: Map<String, String>
    ): NetworkState<Any>? {
        // Casts the module config to EventsConfig, so a config of any other type makes this call
        // throw ClassCastException.
        val configUrl = (moduleProvider.config as EventsConfig).eventsBlacklistingConfig.getConfigDataUrl()
        // Unlike send, this request passes the caller's headers apart from the shared header map
        // and names an explicit URL.
        return moduleProvider.coreClient.getNetworkData(
            request = Request(
                type = RequestType.EVENTS_CLIENT_CONFIG,
                networkHeaders = headers,
                headerMap = moduleProvider.config.httpConfig().headerMap,
                url = configUrl)
        )
    }
}
