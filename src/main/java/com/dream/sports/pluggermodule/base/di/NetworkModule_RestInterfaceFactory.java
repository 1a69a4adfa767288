/*
 * Creates the IApi by passing NetworkModule.restInterface a Lazy Retrofit, so Retrofit is
 * requested only when the module calls get() on it, and at most once per Lazy. Every get() makes a
 * new Lazy and calls the module again; in the component this factory is wrapped in DoubleCheck, so
 * the IApi is built once there. A null result throws NullPointerException.
 */
package com.dream.sports.pluggermodule.base.di;

import com.dream.sports.pluggermodule.network.IApi;

import dagger.Lazy;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@DaggerGenerated
public final class NetworkModule_RestInterfaceFactory implements Factory<IApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_RestInterfaceFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IApi get() {
    return restInterface(module, DoubleCheck.lazy(retrofitProvider));
  }

  public static NetworkModule_RestInterfaceFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_RestInterfaceFactory(module, retrofitProvider);
  }

  public static IApi restInterface(NetworkModule instance, Lazy<Retrofit> retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.restInterface(retrofit));
  }
}
