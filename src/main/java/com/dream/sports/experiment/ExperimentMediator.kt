/*
 * Holds the current experiments in memory and answers variable and flag lookups from them, falling
 * back to the config's defaultValues. Construction loads the experiments saved by the last
 * successful fetch, may hook app foregrounding to refresh, and may start a fetch. Fetches run on
 * an IO coroutine scope, and each outcome reaches the given callback on that background thread.
 */
package com.dream.sports.experiment

import android.app.Application
import com.dream.sports.pluggermodule.ApplicationCallback
import com.dream.sports.pluggermodule.IModuleProvider
import com.dream.sports.pluggermodule.devicemanager.gsonNumberPolicyBuilder
import com.dream.sports.pluggermodule.network.NetworkState
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps the user's experiments: the last ones fetched (also kept on disk for the next start),
 * else the config's defaults. Fetches on init and refreshes on foreground when the config says so.
 */
class ExperimentMediator @Inject constructor(
    private val dataSource: IDRSDataSource,
    moduleProvider: IModuleProvider
) {
    private val config = moduleProvider.config as ExperimentConfig
    private val gson = gsonNumberPolicyBuilder()
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Replaced whole on each successful fetch and never changed in place, so a reader sees one
     * complete map.
     */
    @Volatile
    private var experiments = HashMap<String, ExperimentDetails>()

    @Volatile
    private var attributes = HashMap<String, JsonObject>()
    /**
     * Kept for the lifecycle callback below, which reads and sets it through these overrides.
     */
    private var activeActivities = 0

    init {
        dataSource.getSavedExperiments()?.let { experiments = parse(it) }
        if (config.shouldRefreshDRSOnForeground) {
            (moduleProvider.device.applicationContext as Application).registerActivityLifecycleCallbacks(
                object : ApplicationCallback() {
                    override fun getActiveActivities() = activeActivities
                    override fun setActiveActivities(count: Int) {
                        activeActivities = count
                    }
                    override fun onApplicationInBackground() {}
                    override fun onApplicationInForeground() = refresh(config.callback)
                }
            )
        }
        // The on-init fetch sends empty attributes, which refresh reuses until fetch is called
        // with others.
        if (config.shouldFetchOnInit) fetch(HashMap(), config.callback)
    }

    fun fetch(attributes: HashMap<String, JsonObject>, callback: IExperimentCallback) {
        // Stored before the request, so refresh reuses these attributes even if this fetch fails.
        this.attributes = attributes
        scope.launch {
            when (val result = dataSource.fetchExperiments(attributes)) {
                is NetworkState.Success -> {
                    // The response data is turned back into JSON so the same string is both parsed
                    // now and saved for the next start.
                    val json = gson.toJson(result.data)
                    experiments = parse(json)
                    dataSource.saveExperiments(json)
                    callback.onSuccess()
                }
                is NetworkState.Error -> callback.onFailure(Exception("Experiments fetch failed: ${result.code} ${result.message}"))
                is NetworkState.APIException -> callback.onFailure(result.exception)
                null -> callback.onFailure(Exception("Experiments fetch failed"))
            }
        }
    }

    /** Fetches again with the attributes of the last fetch. */
    fun refresh(callback: IExperimentCallback) = fetch(attributes, callback)

    /**
     * An experiment's server variables replace its defaults whole: a default variable absent from
     * the server's set is not returned.
     */
    fun getAllVariables(experimentName: String): JsonObject? =
        experiments[experimentName]?.variables ?: config.defaultValues[experimentName]

    fun getExperimentVariants(): HashMap<String, ExperimentDetails> = HashMap(experiments)

    /** A flag is a variable of that name, in the user's experiments, else in the defaults. */
    fun getFlag(flagName: String): JsonElement? =
        experiments.values.firstNotNullOfOrNull { it.variables.get(flagName) }
            ?: config.defaultValues.values.firstNotNullOfOrNull { it.get(flagName) }

    /**
     * A response without an experiments key yields an empty map.
     */
    private fun parse(json: String): HashMap<String, ExperimentDetails> =
        gson.fromJson(json, ExperimentsResponse::class.java).experiments ?: HashMap()
}
