/*
 * Builds a fresh core component on every call. CoreModule is left out of the builder because it
 * takes no arguments, so the component creates it itself.
 */
package com.dream.sports.pluggermodule.base

import android.content.Context
import com.dream.sports.pluggermodule.base.di.CoreComponent
import com.dream.sports.pluggermodule.base.di.DaggerCoreComponent
import com.dream.sports.pluggermodule.base.di.DatabaseModule
import com.dream.sports.pluggermodule.base.di.NetworkModule
import com.dream.sports.pluggermodule.base.di.ServiceModule
import com.dream.sports.pluggermodule.config.Config

/**
 * Each init call yields its own singletons. Components built on one context still share storage,
 * because the database and preference file names are fixed.
 */
object CoreCapabilities {
    /** Builds a plugin's core component: storage on this context, network per the plugin's config. */
    fun init(context: Context, config: Config): CoreComponent =
        DaggerCoreComponent.builder()
            .serviceModule(ServiceModule(context))
            .databaseModule(DatabaseModule(context))
            .networkModule(NetworkModule(config))
            .build()
}
