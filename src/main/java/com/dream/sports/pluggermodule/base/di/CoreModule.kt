/*
 * Provides one CoreClient per core component; its lateinit fields start unset.
 */
package com.dream.sports.pluggermodule.base.di

import com.dream.sports.pluggermodule.base.CoreClient
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class CoreModule {
    @Provides
    @Singleton
    fun provideCoreClient(): CoreClient = CoreClient()
}
