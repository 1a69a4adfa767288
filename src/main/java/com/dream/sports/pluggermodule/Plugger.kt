/*
 * Keeps the framework's single component and the application context in static state. init builds
 * the component, then creates, initialises and registers each configured plugin in list order.
 * getPlugin reads plugins back from the component's plugin manager, and the shared User pushes
 * each change to every registered plugin.
 */
package com.dream.sports.pluggermodule

import android.content.Context
import com.dream.sports.pluggermodule.di.DaggerPluggerComponent
import com.dream.sports.pluggermodule.di.PluggerComponent
import com.dream.sports.pluggermodule.di.PluggerModule
import com.dream.sports.pluggermodule.playground.PluggerConfig
import com.dream.sports.pluggermodule.playground.PluginConfig
import com.dream.sports.pluggermodule.playground.Plugins

/**
 * The plugin framework: initialised once with its config, it creates each plugin from its
 * PluginConfig, initialises it with the plugin's config and hands it out by name.
 */
class Plugger private constructor() {
    companion object {
        private var component: PluggerComponent? = null
        private lateinit var appContext: Context
        /**
         * Before init the component is null, so a user change made then reaches no plugin.
         */
        private val user = User { component?.providePluginManager()?.notifyAll(PluggerEvents.USER_UPDATED, it.userId) }

        @Synchronized
        fun init(config: PluggerConfig, context: Context) {
            // A second call throws IllegalStateException instead of replacing the component and
            // its plugins.
            check(component == null) { "Plugger already initialised" }
            appContext = context.applicationContext
            component = DaggerPluggerComponent.builder().pluggerModule(PluggerModule(config, appContext)).build()
            config.plugins.forEach { addPlugin(it) }
        }

        fun isPluggerInitialised(): Boolean = component != null

        @Synchronized
        fun addPlugin(pluginConfig: PluginConfig) {
            val pluginManager = component().providePluginManager()
            @Suppress("UNCHECKED_CAST")
            val plugin = (pluginConfig.pluginType as () -> Any)() as IPlugin
            plugin.init(appContext, pluginConfig.pluginConfig)
            // The plugin is registered only after init returns, so one whose init throws is never
            // added. A repeated name replaces the earlier plugin.
            pluginManager.add(pluginConfig.pluginName, plugin)
        }

        @Suppress("UNCHECKED_CAST")
        fun <T> getPlugin(plugin: Plugins): T = component().providePluginManager().get(plugin.pluginName) as T

        fun getUser(): User = user

        internal fun component(): PluggerComponent = component ?: throw IllegalStateException("Plugger is not initialised")
    }
}
