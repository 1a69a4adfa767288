package com.dream.sports.pluggermodule.base.di;

import com.dream.sports.pluggermodule.base.CoreClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CoreModule_ProvideCoreClientFactory implements Factory<CoreClient> {
  private final CoreModule module;

  public CoreModule_ProvideCoreClientFactory(CoreModule module) {
    this.module = module;
  }

  /**
   * Goes back to the module on every call and keeps nothing. The component does not call this
   * directly; it wraps the factory with DoubleCheck.provider.
   */
  @Override
  public CoreClient get() {
    return provideCoreClient(module);
  }

  public static CoreModule_ProvideCoreClientFactory create(CoreModule module) {
    return new CoreModule_ProvideCoreClientFactory(module);
  }

  public static CoreClient provideCoreClient(CoreModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCoreClient());
  }
}
