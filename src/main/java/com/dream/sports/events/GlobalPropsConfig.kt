/*
 * Holds global property settings, defaulting to no waiting and to empty property and transform
 * maps.
 */
package com.dream.sports.events

data class GlobalPropsConfig(
    val shouldWaitForGlobalProps: Boolean = false,
    val commonProps: HashMap<String, Any> = HashMap<String, Any>(),
    val transformMap: HashMap<String, String> = HashMap<String, String>()
)
