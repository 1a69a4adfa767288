/*
 * Builds an OkHttpClient through NetworkModule.provideOkHttpClient and passes the HttpClient
 * binding as a Lazy, so the module decides when, or whether, to fetch it. Each get() wraps the
 * provider in a new DoubleCheck.lazy, which fetches the HttpClient on its first get() and reuses
 * it afterwards. The module's result is checked for null and returned without being stored here.
 */
package com.dream.sports.pluggermodule.base.di;

import com.dream.sports.pluggermodule.network.HttpClient;

import dagger.Lazy;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@DaggerGenerated
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<HttpClient> networkClientProvider;

  public NetworkModule_ProvideOkHttpClientFactory(NetworkModule module,
      Provider<HttpClient> networkClientProvider) {
    this.module = module;
    this.networkClientProvider = networkClientProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module, DoubleCheck.lazy(networkClientProvider));
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(NetworkModule module,
      Provider<HttpClient> networkClientProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(module, networkClientProvider);
  }

  public static OkHttpClient provideOkHttpClient(NetworkModule instance,
      Lazy<HttpClient> httpClient) {
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(httpClient));
  }
}
