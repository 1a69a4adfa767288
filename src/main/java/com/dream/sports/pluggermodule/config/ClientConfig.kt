/*
 * Holds a fixed API key given at construction and returns it unchanged.
 */
package com.dream.sports.pluggermodule.config

import com.dream.sports.pluggermodule.base.IClientConfigProvider

class ClientConfig(private val apiKey: String) : IClientConfigProvider {
    override fun clientApiKey(): String = apiKey
}
