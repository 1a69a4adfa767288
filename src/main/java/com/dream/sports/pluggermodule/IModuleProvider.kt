package com.dream.sports.pluggermodule

import com.dream.sports.pluggermodule.base.CoreClient
import com.dream.sports.pluggermodule.base.IPluggerConfig
import com.dream.sports.pluggermodule.config.Config
import com.dream.sports.pluggermodule.devicemanager.IDevice

/**
 * What a plugin's parts are built on: its core client and config, and the framework's config and
 * device.
 */
interface IModuleProvider {
    val coreClient: CoreClient
    val config: Config
    val pluggerConfig: IPluggerConfig
    val device: IDevice
}
