/*
 * Asks NetworkModule for an IConfigProvider on every get() and stores nothing, so each call may
 * yield a new object unless the module keeps one. A null from the module becomes a
 * NullPointerException through checkNotNullFromProvides. The component caches the result with
 * DoubleCheck.
 */
package com.dream.sports.pluggermodule.base.di;

import com.dream.sports.pluggermodule.base.IConfigProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class NetworkModule_ProvideConfigProviderFactory implements Factory<IConfigProvider> {
  private final NetworkModule module;

  public NetworkModule_ProvideConfigProviderFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public IConfigProvider get() {
    return provideConfigProvider(module);
  }

  public static NetworkModule_ProvideConfigProviderFactory create(NetworkModule module) {
    return new NetworkModule_ProvideConfigProviderFactory(module);
  }

  public static IConfigProvider provideConfigProvider(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideConfigProvider());
  }
}
