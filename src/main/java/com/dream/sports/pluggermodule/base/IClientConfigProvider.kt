/*
 * Supplies the API key that identifies the client; ClientConfig returns a fixed one.
 */
package com.dream.sports.pluggermodule.base

interface IClientConfigProvider {
    fun clientApiKey(): String
}
