/*
 * Sets up the experiments feature when the plugin host calls init. It builds the core component
 * from the context and config, then a Dagger DRS component around that core's client, and keeps
 * the service that component provides. getExperimentService reads a lateinit field, so calling it
 * before init throws UninitializedPropertyAccessException.
 */
package com.dream.sports.experiment

import android.content.Context
import com.dream.sports.experiment.di.DaggerDRSComponent
import com.dream.sports.experiment.di.DRSModule
import com.dream.sports.pluggermodule.IPlugin
import com.dream.sports.pluggermodule.PluggerEvents
import com.dream.sports.pluggermodule.base.CoreCapabilities
import com.dream.sports.pluggermodule.base.IConfigProvider

/**
 * The experiments plugin: its service is built on a core component of its own.
 */
class DRSPlugin<T, C> : IPlugin {
    private lateinit var experimentService: BaseExperimentService

    override fun init(context: Context, config: IConfigProvider) {
        // Any config that is not an ExperimentConfig throws ClassCastException here.
        val experimentConfig = config as ExperimentConfig
        val coreComponent = CoreCapabilities.init(context, experimentConfig)
        coreComponent.inject(coreComponent.provideCoreClient())
        val drsComponent = DaggerDRSComponent.builder()
            .drsModule(DRSModule(coreComponent.provideCoreClient(), experimentConfig))
            .build()
        drsComponent.inject(this)
        experimentService = drsComponent.provideExperimentService()
    }

    fun getExperimentService(): BaseExperimentService = experimentService

    override fun onNotify(pluggerEvents: PluggerEvents, data: Any?) {}
}
