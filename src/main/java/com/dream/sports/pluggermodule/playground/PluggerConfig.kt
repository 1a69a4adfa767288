/*
 * Holds the HTTP settings, client settings and plugin list for the plugger and returns them
 * through the IPluggerConfig accessors; the internal constructor limits creation to this module.
 */
package com.dream.sports.pluggermodule.playground

import com.dream.sports.pluggermodule.base.IClientConfigProvider
import com.dream.sports.pluggermodule.base.IHttpConfigProvider
import com.dream.sports.pluggermodule.base.IPluggerConfig
import com.dream.sports.pluggermodule.base.IPluginConfig
import com.dream.sports.pluggermodule.config.ClientConfig
import com.dream.sports.pluggermodule.config.HttpConfig

class PluggerConfig internal constructor(
    private val httpConfig: HttpConfig,
    val plugins: ArrayList<PluginConfig>,
    val clientConfig: ClientConfig
) : IPluggerConfig {

    override fun httpConfig(): IHttpConfigProvider {
        return httpConfig
    }

    override fun pluggerClientConfig(): IClientConfigProvider {
        return clientConfig
    }

    /**
     * Builds a new list on each call, so changing the result leaves the plugins field unchanged.
     */
    override fun plugins(): ArrayList<IPluginConfig> {
        val list = ArrayList<IPluginConfig>()
        list.addAll(plugins)
        return list
    }

}
