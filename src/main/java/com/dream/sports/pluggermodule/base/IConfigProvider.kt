package com.dream.sports.pluggermodule.base

/**
 * A plugin's configuration as the framework hands it to the plugin and to its core component.
 */
interface IConfigProvider
