/*
 * Binds storage and JSON for one core component; both are created on first request and reused
 * after that.
 */
package com.dream.sports.pluggermodule.base.di

import android.content.Context
import com.dream.sports.pluggermodule.base.DatabaseInjector
import com.dream.sports.pluggermodule.devicemanager.gsonNumberPolicyBuilder
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class DatabaseModule(private val context: Context) {
    @Provides
    @Singleton
    fun provideDataBaseInjector(): DatabaseInjector = DatabaseInjector(context)

    /**
     * Given to whatever in the component asks for Gson. The network client builds its own instance
     * instead.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = gsonNumberPolicyBuilder()
}
