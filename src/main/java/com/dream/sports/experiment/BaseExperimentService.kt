package com.dream.sports.experiment

import com.google.gson.JsonObject

abstract class BaseExperimentService {
    abstract fun fetchExperiments(attributes: HashMap<String, JsonObject>, callback: IExperimentCallback)
    abstract fun refreshExperiment(callback: IExperimentCallback)
    abstract fun getAllVariables(experimentName: String): JsonObject?
    abstract fun getExperimentVariants(): HashMap<String, ExperimentDetails>

    /** Each flag getter answers with defaultValue, read as the flag's type, when no flag has that name. */
    abstract fun getBooleanFlag(flagName: String, defaultValue: String): Boolean
    abstract fun getLongFlag(flagName: String, defaultValue: String): Long
    abstract fun getStringFlag(flagName: String, defaultValue: String): String
}
