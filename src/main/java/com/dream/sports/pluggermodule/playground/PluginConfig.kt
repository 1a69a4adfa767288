/*
 * Data class pairing a plugin's name, its KFunction plugin type and its Config, each returned
 * unchanged through the IPluginConfig accessors.
 */
package com.dream.sports.pluggermodule.playground

import com.dream.sports.pluggermodule.base.IConfigProvider
import com.dream.sports.pluggermodule.base.IPluginConfig
import com.dream.sports.pluggermodule.config.Config
import kotlin.reflect.KFunction

data class PluginConfig(
    val pluginType: KFunction<Any>,
    val pluginName: String,
    val pluginConfig: Config
) :
    IPluginConfig {

    /**
     * The Config itself is returned as the IConfigProvider.
     */
    override fun configProvider(): IConfigProvider {
        return pluginConfig
    }

    override fun pluginName(): String {
        return pluginName
    }

    override fun pluginType(): KFunction<Any> {
        return pluginType
    }


}
