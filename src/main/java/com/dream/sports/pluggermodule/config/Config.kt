package com.dream.sports.pluggermodule.config

import com.dream.sports.pluggermodule.base.IConfigProvider
import com.dream.sports.pluggermodule.playground.Plugins

/**
 * Base of every plugin's config: the HTTP settings its core client uses and the plugin it is for.
 */
open class Config(private val httpConfig: HttpConfig, val plugin: Plugins) : IConfigProvider {
    fun httpConfig(): HttpConfig = httpConfig
}
