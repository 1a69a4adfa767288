/*
 * Implements the experiment service by forwarding each call to the injected mediator. The flag
 * getters convert the mediator's JSON flag to the requested type and parse defaultValue only when
 * no flag is found.
 */
package com.dream.sports.experiment

import com.google.gson.JsonObject
import javax.inject.Inject

class DRSExperimentService @Inject constructor(
    private val experimentMediator: ExperimentMediator
) : BaseExperimentService() {

    override fun fetchExperiments(attributes: HashMap<String, JsonObject>, callback: IExperimentCallback) =
        experimentMediator.fetch(attributes, callback)

    override fun refreshExperiment(callback: IExperimentCallback) = experimentMediator.refresh(callback)

    override fun getAllVariables(experimentName: String): JsonObject? = experimentMediator.getAllVariables(experimentName)

    override fun getExperimentVariants(): HashMap<String, ExperimentDetails> = experimentMediator.getExperimentVariants()

    /**
     * toBoolean is true only for "true" in any case, so a default of "yes" gives false.
     */
    override fun getBooleanFlag(flagName: String, defaultValue: String): Boolean =
        experimentMediator.getFlag(flagName)?.asBoolean ?: defaultValue.toBoolean()

    /**
     * A missing flag with a non-numeric defaultValue throws NumberFormatException from toLong.
     */
    override fun getLongFlag(flagName: String, defaultValue: String): Long =
        experimentMediator.getFlag(flagName)?.asLong ?: defaultValue.toLong()

    override fun getStringFlag(flagName: String, defaultValue: String): String =
        experimentMediator.getFlag(flagName)?.asString ?: defaultValue
}
