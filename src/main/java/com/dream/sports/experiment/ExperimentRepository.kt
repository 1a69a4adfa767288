/*
 * Implements the data source over the core client. Fetching posts the attributes as a
 * FETCH_EXPERIMENTS request with the config's headers. The experiments JSON is saved and read as
 * local data under one fixed key.
 */
package com.dream.sports.experiment

import com.dream.sports.pluggermodule.IModuleProvider
import com.dream.sports.pluggermodule.network.NetworkState
import com.dream.sports.pluggermodule.network.Request
import com.dream.sports.pluggermodule.network.RequestType
import com.google.gson.JsonObject
import javax.inject.Inject

/**
 * Shared by save and read, so both address the same stored string.
 */
private const val EXPERIMENTS_SP = "Plugger_DRS_Experiments"

class ExperimentRepository @Inject constructor(private val moduleProvider: IModuleProvider) : IDRSDataSource {

    /** Posts the attributes to the config's URL; the answer carries the user's experiments. */
    override suspend fun fetchExperiments(attributes: HashMap<String, JsonObject>): NetworkState<Any>? =
        moduleProvider.coreClient.getNetworkData(
            Request(
                RequestType.FETCH_EXPERIMENTS,
                headerMap = moduleProvider.config.httpConfig().headerMap,
                postBodyEvent = attributes
            )
        )

    override fun saveExperiments(json: String) = moduleProvider.coreClient.saveLocalData(EXPERIMENTS_SP, json)

    override fun getSavedExperiments(): String? = moduleProvider.coreClient.getLocalData(EXPERIMENTS_SP)
}
