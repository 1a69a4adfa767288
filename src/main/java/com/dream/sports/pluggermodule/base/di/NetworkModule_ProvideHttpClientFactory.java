/*
 * Supplies the module's HttpClient on each get() by calling provideHttpClient, and throws
 * NullPointerException if that returns null. Nothing is cached here, so reuse depends on whoever
 * holds the factory.
 */
package com.dream.sports.pluggermodule.base.di;

import com.dream.sports.pluggermodule.network.HttpClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class NetworkModule_ProvideHttpClientFactory implements Factory<HttpClient> {
  private final NetworkModule module;

  public NetworkModule_ProvideHttpClientFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public HttpClient get() {
    return provideHttpClient(module);
  }

  public static NetworkModule_ProvideHttpClientFactory create(NetworkModule module) {
    return new NetworkModule_ProvideHttpClientFactory(module);
  }

  /**
   * The static form lets callers that hold only the module obtain an HttpClient without a factory.
   */
  public static HttpClient provideHttpClient(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideHttpClient());
  }
}
