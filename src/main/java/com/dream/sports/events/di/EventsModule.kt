/*
 * Dagger module that builds the events graph from a CoreClient and an EventsConfig. A
 * ModuleProvider built from both feeds an EventsRepository data source. The data source and config
 * build the global props manager. The data source, props manager and provider form the
 * EventsMediator, which EventService wraps. Every binding is a singleton, so all consumers share
 * one instance of each.
 */
package com.dream.sports.events.di

import com.dream.sports.events.BaseEventService
import com.dream.sports.events.EventService
import com.dream.sports.events.EventsConfig
import com.dream.sports.events.EventsGlobalPropsManager
import com.dream.sports.events.EventsMediator
import com.dream.sports.events.EventsRepository
import com.dream.sports.events.IEventDataSource
import com.dream.sports.pluggermodule.IModuleProvider
import com.dream.sports.pluggermodule.ModuleProvider
import com.dream.sports.pluggermodule.base.CoreClient
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class EventsModule(private val coreClient: CoreClient, private val config: EventsConfig) {

    @Provides
    @Singleton
    fun provideDataSource(moduleProvider: IModuleProvider): IEventDataSource =
        EventsRepository(moduleProvider)

    @Provides
    @Singleton
    internal fun provideExperimentMediator(
        drsDataSource: IEventDataSource,
        moduleProvider: IModuleProvider,
        eventsGlobalPropsManager: EventsGlobalPropsManager
    ): EventsMediator =
        EventsMediator(drsDataSource, eventsGlobalPropsManager, moduleProvider)

    @Provides
    @Singleton
    fun provideModuleProvider(): IModuleProvider {
        return ModuleProvider(coreClient, config)
    }

    /**
     * This takes the same singleton data source the mediator uses, so global props and events read
     * from one repository.
     */
    @Provides
    @Singleton
    internal fun provideGlobalPropsManager(drsDataSource: IEventDataSource): EventsGlobalPropsManager =
        EventsGlobalPropsManager(drsDataSource, config)

    @Provides
    @Singleton
    internal fun provideEventsService(mediator: EventsMediator): BaseEventService =
        EventService(mediator)

}
