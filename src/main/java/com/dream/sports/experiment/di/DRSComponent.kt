/*
 * Dagger component whose builder takes a DRSModule instance. It provides the experiment service as
 * a per-component singleton and injects the plugin.
 */
package com.dream.sports.experiment.di

import com.dream.sports.experiment.BaseExperimentService
import com.dream.sports.experiment.DRSPlugin
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [DRSModule::class])
interface DRSComponent {
    fun provideExperimentService(): BaseExperimentService
    fun inject(drsPlugin: DRSPlugin<*, *>)

    @Component.Builder
    interface Builder {
        fun drsModule(module: DRSModule): Builder
        fun build(): DRSComponent
    }
}
