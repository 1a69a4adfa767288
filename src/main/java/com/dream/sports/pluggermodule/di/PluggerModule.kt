/*
 * Supplies the framework's singletons from the config and context given to its constructor; each
 * is created on first request and reused.
 */
package com.dream.sports.pluggermodule.di

import android.content.Context
import com.dream.sports.pluggermodule.PluginManager
import com.dream.sports.pluggermodule.devicemanager.Device
import com.dream.sports.pluggermodule.devicemanager.IDevice
import com.dream.sports.pluggermodule.playground.PluggerConfig
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class PluggerModule(private val pluggerConfig: PluggerConfig, private val context: Context) {
    @Provides
    @Singleton
    fun providePluginManager(): PluginManager = PluginManager()

    @Provides
    @Singleton
    fun providePluggerConfig(): PluggerConfig = pluggerConfig

    /**
     * Dagger matches bindings by type, so this method backs provideDevice despite the different
     * name.
     */
    @Provides
    @Singleton
    fun injectDevice(): IDevice = Device(context)
}
