package com.dream.sports.pluggermodule

/**
 * What the framework tells its plugins through IPlugin.onNotify.
 */
enum class PluggerEvents {
    USER_UPDATED
}
