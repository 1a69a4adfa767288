/*
 * Framework-wide settings: HTTP config, client API key and the list of plugin configs.
 */
package com.dream.sports.pluggermodule.base

interface IPluggerConfig {
    fun httpConfig(): IHttpConfigProvider
    fun pluggerClientConfig(): IClientConfigProvider
    fun plugins(): ArrayList<IPluginConfig>
}
