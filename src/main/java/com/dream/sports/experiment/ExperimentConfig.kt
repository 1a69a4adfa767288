/*
 * Carries the experiments plugin's settings into the core Config, tagged as the experiments
 * plugin, and can only be made through its Builder. The callback is required up front. The other
 * settings default to no default values, fetch on init, and no refresh on foreground.
 */
package com.dream.sports.experiment

import com.dream.sports.pluggermodule.config.Config
import com.dream.sports.pluggermodule.config.HttpConfig
import com.dream.sports.pluggermodule.playground.Plugins
import com.google.gson.JsonObject

/**
 * defaultValues: each experiment's variables to answer with until (or unless) the server sent
 * them. callback hears how the fetch on init went.
 */
class ExperimentConfig private constructor(
    val callback: IExperimentCallback,
    val defaultValues: HashMap<String, JsonObject>,
    httpConfig: HttpConfig,
    val shouldFetchOnInit: Boolean,
    val shouldRefreshDRSOnForeground: Boolean
) : Config(httpConfig, Plugins.EXPERIMENTS) {

    class Builder(private val callback: IExperimentCallback) {
        private var defaultValues = HashMap<String, JsonObject>()
        /**
         * Has no default: build throws UninitializedPropertyAccessException unless httpConfig was
         * called first.
         */
        private lateinit var httpConfig: HttpConfig
        private var shouldFetchOnInit = true
        private var shouldRefreshDRSOnForeground = false

        /**
         * The map is stored as given, so later changes to it show in the built config.
         */
        fun defaultValues(defaultValues: HashMap<String, JsonObject>) = apply { this.defaultValues = defaultValues }

        fun httpConfig(httpConfig: HttpConfig) = apply { this.httpConfig = httpConfig }

        fun shouldFetchOnInit(shouldFetchOnInit: Boolean) = apply { this.shouldFetchOnInit = shouldFetchOnInit }

        fun shouldRefreshDRSOnForeground(refresh: Boolean) = apply { this.shouldRefreshDRSOnForeground = refresh }

        fun build() = ExperimentConfig(callback, defaultValues, httpConfig, shouldFetchOnInit, shouldRefreshDRSOnForeground)
    }
}
