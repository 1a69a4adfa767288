/*
 * Holds a base URL and returns it unchanged as the config-data URL.
 */
package com.dream.sports.events

data class EventsBlacklistingConfig(
    val baseUrl: String
){
    fun getConfigDataUrl(): String {
        return baseUrl

    }
}
