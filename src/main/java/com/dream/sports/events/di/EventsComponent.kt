/*
 * Singleton Dagger component over EventsModule that injects EventsPlugin and exposes the shared
 * event service and global props manager; drsModule must supply the module before build is called.
 */
package com.dream.sports.events.di

import com.dream.sports.events.BaseEventService
import com.dream.sports.events.EventsGlobalPropsManager
import com.dream.sports.events.EventsPlugin
import dagger.Component
import javax.inject.Singleton

@Component(modules = [(EventsModule::class)])
@Singleton
interface EventsComponent : BaseEventComponent<EventsPlugin> {

    fun provideEventsService(): BaseEventService
    fun provideGlobAlManager(): EventsGlobalPropsManager

    @Component.Builder
    interface Builder {
        fun build(): EventsComponent
        fun drsModule(module: EventsModule): Builder
    }
}
