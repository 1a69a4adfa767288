/*
 * Builds Retrofit through NetworkModule.retrofit and gives it the HttpClient as a Lazy, so the
 * client is fetched only when the module reads it and is then reused by that Lazy. This factory
 * caches nothing: each get() makes a new Lazy and calls the module again. A null return throws
 * NullPointerException through checkNotNullFromProvides.
 */
package com.dream.sports.pluggermodule.base.di;

import com.dream.sports.pluggermodule.network.HttpClient;

import dagger.Lazy;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@DaggerGenerated
public final class NetworkModule_RetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<HttpClient> networkClientProvider;

  public NetworkModule_RetrofitFactory(NetworkModule module,
      Provider<HttpClient> networkClientProvider) {
    this.module = module;
    this.networkClientProvider = networkClientProvider;
  }

  @Override
  public Retrofit get() {
    return retrofit(module, DoubleCheck.lazy(networkClientProvider));
  }

  public static NetworkModule_RetrofitFactory create(NetworkModule module,
      Provider<HttpClient> networkClientProvider) {
    return new NetworkModule_RetrofitFactory(module, networkClientProvider);
  }

  public static Retrofit retrofit(NetworkModule instance, Lazy<HttpClient> httpClient) {
    return Preconditions.checkNotNullFromProvides(instance.retrofit(httpClient));
  }
}
