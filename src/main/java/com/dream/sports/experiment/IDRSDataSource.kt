/*
 * Abstracts fetching experiments over the network and saving and loading their JSON locally.
 */
package com.dream.sports.experiment

import com.dream.sports.pluggermodule.network.NetworkState
import com.google.gson.JsonObject

interface IDRSDataSource {
    suspend fun fetchExperiments(attributes: HashMap<String, JsonObject>): NetworkState<Any>?
    fun saveExperiments(json: String)
    fun getSavedExperiments(): String?
}
