/*
 * Sets up the events feature as a plugin. init stores the supplied config, builds the core
 * component from it, then builds the events component on that core client and keeps the events
 * service it provides. Callers must run init before getEventsService, since every field is
 * lateinit.
 */
package com.dream.sports.events

import android.content.Context
import com.dream.sports.events.di.DaggerEventsComponent
import com.dream.sports.events.di.EventsComponent
import com.dream.sports.events.di.EventsModule
import com.dream.sports.pluggermodule.IPlugin
import com.dream.sports.pluggermodule.PluggerEvents
import com.dream.sports.pluggermodule.base.CoreCapabilities
import com.dream.sports.pluggermodule.base.IConfigProvider
import com.dream.sports.pluggermodule.base.di.CoreComponent

class EventsPlugin : IPlugin {

    private lateinit var daggerCoreComponent: CoreComponent
    private lateinit var daggerEventsComponent: EventsComponent
    private lateinit var eventsConfig: EventsConfig
    private lateinit var baseEventService: BaseEventService


    private fun initEventConfig(config: IConfigProvider) {
        // Any config of another type leaves eventsConfig unset, so the injection step that follows
        // throws UninitializedPropertyAccessException.
        if (config is EventsConfig)
            eventsConfig = config
    }

    private fun injectEventDependencies(context: Context) {
        //Dagger EventComponent dependencies
        daggerCoreComponent = CoreCapabilities.init(context, eventsConfig)
        daggerCoreComponent.inject(daggerCoreComponent.provideCoreClient())

        daggerEventsComponent = DaggerEventsComponent.builder()
            .drsModule(EventsModule(daggerCoreComponent.provideCoreClient(), eventsConfig))
            .build()

        baseEventService = daggerEventsComponent.provideEventsService()

    }


    /**
     * Valid only after init has completed; before that, reading the lateinit field throws.
     */
    fun getEventsService(): BaseEventService {
        return baseEventService
    }

    override fun init(context: Context, config: IConfigProvider) {
        initEventConfig(config)
        // Must run after initEventConfig, because building the core and events components reads
        // eventsConfig.
        injectEventDependencies(context)
        return
    }

    override fun onNotify(pluggerEvents: PluggerEvents, data: Any?) {

    }
}
