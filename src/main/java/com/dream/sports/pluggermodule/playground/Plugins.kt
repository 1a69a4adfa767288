/*
 * Enum giving each plugin kind a fixed name string, read through pluginName.
 */
package com.dream.sports.pluggermodule.playground

enum class Plugins(val pluginName: String) {

    EXPERIMENTS(pluginName = "DRSPlugin"),
    FEATURE_FLAG(pluginName = "FeatureFlagPlugin"),
    EVENTS(pluginName = "EventsPlugin"),
    AUTH_CONSUMER(pluginName = "AuthConsumerPlugin"),
    AUTH_PROVIDER(pluginName = "AuthProviderPlugin")
}
