/*
 * Binds the context the core component was built on and the DatabaseInjector's key-value table.
 */
package com.dream.sports.pluggermodule.base.di

import android.content.Context
import com.dream.sports.pluggermodule.base.DatabaseInjector
import com.dream.sports.pluggermodule.database.SharedPrefTable
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class ServiceModule(private val context: Context) {
    @Provides
    @Singleton
    fun provideContext(): Context = context

    /**
     * Unscoped, yet it returns the same table each time because the injector it reads is a
     * singleton.
     */
    @Provides
    fun provideSharedPrefTable(databaseInjector: DatabaseInjector): SharedPrefTable? = databaseInjector.sharedPrefTable
}
