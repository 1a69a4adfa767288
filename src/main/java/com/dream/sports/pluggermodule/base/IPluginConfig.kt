/*
 * One plugin's description: its config, its name and the function that creates it.
 */
package com.dream.sports.pluggermodule.base

import kotlin.reflect.KFunction

interface IPluginConfig {
    fun configProvider(): IConfigProvider
    fun pluginName(): String
    fun pluginType(): KFunction<Any>
}
