/*
 * Supplies the module's context on each get() and throws NullPointerException if provideContext
 * returns null. No instance is cached here.
 */
package com.dream.sports.pluggermodule.base.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ServiceModule_ProvideContextFactory implements Factory<Context> {
  private final ServiceModule module;

  public ServiceModule_ProvideContextFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static ServiceModule_ProvideContextFactory create(ServiceModule module) {
    return new ServiceModule_ProvideContextFactory(module);
  }

  /**
   * Shared by get() and by callers that hold the module but not a factory.
   */
  public static Context provideContext(ServiceModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContext());
  }
}
