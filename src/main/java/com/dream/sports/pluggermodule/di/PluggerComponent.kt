/*
 * Framework-wide dependency graph built once by Plugger.init. The builder requires a PluggerModule
 * because that module carries the config and context. Each exposed object is one instance for the
 * component.
 */
package com.dream.sports.pluggermodule.di

import com.dream.sports.pluggermodule.PluginManager
import com.dream.sports.pluggermodule.devicemanager.IDevice
import com.dream.sports.pluggermodule.playground.PluggerConfig
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [PluggerModule::class])
interface PluggerComponent {
    fun provideDevice(): IDevice
    fun providePluggerConfig(): PluggerConfig
    fun providePluginManager(): PluginManager

    @Component.Builder
    interface Builder {
        fun pluggerModule(pluggerModule: PluggerModule): Builder
        fun build(): PluggerComponent
    }
}
