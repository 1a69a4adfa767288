/*
 * Plugin contract: Plugger calls init before registering it, and events then arrive through
 * onNotify.
 */
package com.dream.sports.pluggermodule

import android.content.Context
import com.dream.sports.pluggermodule.base.IConfigProvider

interface IPlugin {
    fun init(context: Context, config: IConfigProvider)
    fun onNotify(pluggerEvents: PluggerEvents, data: Any?)
}
