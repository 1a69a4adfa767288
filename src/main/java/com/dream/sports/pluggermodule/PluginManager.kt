/*
 * Holds plugins keyed by name in insertion order, guarded by the manager's own lock.
 */
package com.dream.sports.pluggermodule

/**
 * The plugins Plugger has initialised, by plugin name.
 */
class PluginManager {
    private val plugins = LinkedHashMap<String, IPlugin>()

    @Synchronized
    fun add(pluginName: String, plugin: IPlugin) {
        plugins[pluginName] = plugin
    }

    @Synchronized
    fun get(pluginName: String): IPlugin? = plugins[pluginName]

    @Synchronized
    fun notifyAll(event: PluggerEvents, data: Any?) {
        // Runs each onNotify in registration order while the lock is held.
        plugins.values.forEach { it.onNotify(event, data) }
    }
}
