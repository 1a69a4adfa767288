package com.alneren.core.analytics

/**
 * One analytics event: its name and its properties.
 */
data class EventDetails(val name: String, val params: Map<String, Any?>)
