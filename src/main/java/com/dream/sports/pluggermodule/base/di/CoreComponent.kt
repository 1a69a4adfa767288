/*
 * Dependency graph for one plugin's core. The builder takes the context-bound service and database
 * modules and the config-bound network module, while CoreModule needs no arguments. Every exposed
 * binding is one instance per component.
 */
package com.dream.sports.pluggermodule.base.di

import android.content.Context
import com.dream.sports.pluggermodule.base.CoreClient
import com.dream.sports.pluggermodule.base.DatabaseInjector
import com.dream.sports.pluggermodule.network.NetworkClient
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [CoreModule::class, ServiceModule::class, DatabaseModule::class, NetworkModule::class])
interface CoreComponent {
    fun inject(client: CoreClient)
    fun provideContext(): Context
    fun provideDataBaseInjector(): DatabaseInjector
    /**
     * Returns the same CoreClient on every call, since CoreModule scopes it as a singleton.
     */
    fun provideCoreClient(): CoreClient
    fun provideNetworkClient(): NetworkClient

    @Component.Builder
    interface Builder {
        fun serviceModule(module: ServiceModule): Builder
        fun databaseModule(module: DatabaseModule): Builder
        fun networkModule(module: NetworkModule): Builder
        fun build(): CoreComponent
    }
}
