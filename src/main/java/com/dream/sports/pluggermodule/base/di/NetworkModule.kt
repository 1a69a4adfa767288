/*
 * Builds one plugin's HTTP stack from its HttpConfig. A single HttpClient supplies the
 * OkHttpClient that Retrofit uses, Retrofit creates the IApi, and NetworkClient wraps that IApi
 * with the same HTTP config.
 */
package com.dream.sports.pluggermodule.base.di

import com.dream.sports.pluggermodule.base.IConfigProvider
import com.dream.sports.pluggermodule.config.Config
import com.dream.sports.pluggermodule.devicemanager.gsonNumberPolicyBuilder
import com.dream.sports.pluggermodule.network.HttpClient
import com.dream.sports.pluggermodule.network.IApi
import com.dream.sports.pluggermodule.network.NetworkClient
import dagger.Lazy
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The network stack of one plugin, on the HTTP settings of that plugin's config.
 */
@Module
class NetworkModule(private val config: Config) {
    @Provides
    @Singleton
    fun provideHttpClient(): HttpClient = HttpClient(config.httpConfig())

    @Provides
    @Singleton
    fun provideOkHttpClient(httpClient: Lazy<HttpClient>): OkHttpClient = httpClient.get().okHttpClient

    @Provides
    @Singleton
    fun retrofit(httpClient: Lazy<HttpClient>): Retrofit {
        // Retrofit takes a base URL that ends in a slash.
        val baseUrl = config.httpConfig().apiBaseUrl
        // For example, an apiBaseUrl ending in /v1 becomes /v1/, while one already ending in a
        // slash is kept. Request bodies are serialised here with a default Gson, not the
        // number-policy one.
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(httpClient.get().okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Provides
    @Singleton
    fun restInterface(retrofit: Lazy<Retrofit>): IApi = retrofit.get().create(IApi::class.java)

    @Provides
    @Singleton
    internal fun provideNetworkClient(httpInterface: Lazy<IApi>): NetworkClient =
        NetworkClient(httpInterface, config.httpConfig(), gsonNumberPolicyBuilder())

    @Provides
    @Singleton
    fun provideConfigProvider(): IConfigProvider = config
}
