/*
 * Supplies a plugin's building blocks. The injected core client and config are held here, while
 * the framework config and device are fetched from Plugger's component on every read.
 */
package com.dream.sports.pluggermodule

import com.dream.sports.pluggermodule.base.CoreClient
import com.dream.sports.pluggermodule.base.IPluggerConfig
import com.dream.sports.pluggermodule.config.Config
import com.dream.sports.pluggermodule.devicemanager.IDevice
import javax.inject.Inject

class ModuleProvider @Inject constructor(
    private val mCoreClient: CoreClient,
    private val mConfig: Config
) : IModuleProvider {
    override val coreClient: CoreClient
        get() = mCoreClient
    override val config: Config
        get() = mConfig
    /**
     * Throws IllegalStateException when read before Plugger.init, because Plugger.component() has
     * nothing to return then.
     */
    override val pluggerConfig: IPluggerConfig
        get() = Plugger.component().providePluggerConfig()
    override val device: IDevice
        get() = Plugger.component().provideDevice()
}
