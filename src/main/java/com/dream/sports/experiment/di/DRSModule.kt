/*
 * Supplies the experiments object graph from a core client and config passed in by hand. Each
 * binding is a singleton within one component, so the service, mediator and repository share one
 * module provider.
 */
package com.dream.sports.experiment.di

import com.dream.sports.experiment.BaseExperimentService
import com.dream.sports.experiment.DRSExperimentService
import com.dream.sports.experiment.ExperimentConfig
import com.dream.sports.experiment.ExperimentMediator
import com.dream.sports.experiment.ExperimentRepository
import com.dream.sports.experiment.IDRSDataSource
import com.dream.sports.pluggermodule.IModuleProvider
import com.dream.sports.pluggermodule.ModuleProvider
import com.dream.sports.pluggermodule.base.CoreClient
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class DRSModule(private val coreClient: CoreClient, private val config: ExperimentConfig) {

    @Provides
    @Singleton
    fun provideModuleProvider(): IModuleProvider = ModuleProvider(coreClient, config)

    @Provides
    @Singleton
    fun provideDataSource(moduleProvider: IModuleProvider): IDRSDataSource = ExperimentRepository(moduleProvider)

    @Provides
    @Singleton
    internal fun provideExperimentMediator(drsDataSource: IDRSDataSource, moduleProvider: IModuleProvider): ExperimentMediator =
        ExperimentMediator(drsDataSource, moduleProvider)

    @Provides
    @Singleton
    internal fun provideExperimentService(mediator: ExperimentMediator): BaseExperimentService =
        DRSExperimentService(mediator)
}
