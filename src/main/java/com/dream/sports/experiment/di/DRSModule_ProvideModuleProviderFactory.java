/*
 * Supplies IModuleProvider by asking the DRSModule instance for its module provider. The binding
 * takes no other dependencies, and DaggerDRSComponent builds it first and feeds it to the later
 * factories. A null from the module method throws through checkNotNullFromProvides instead of
 * being returned.
 */
package com.dream.sports.experiment.di;

import com.dream.sports.pluggermodule.IModuleProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DRSModule_ProvideModuleProviderFactory implements Factory<IModuleProvider> {
  private final DRSModule module;

  public DRSModule_ProvideModuleProviderFactory(DRSModule module) {
    this.module = module;
  }

  @Override
  public IModuleProvider get() {
    return provideModuleProvider(module);
  }

  public static DRSModule_ProvideModuleProviderFactory create(DRSModule module) {
    return new DRSModule_ProvideModuleProviderFactory(module);
  }

  public static IModuleProvider provideModuleProvider(DRSModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideModuleProvider());
  }
}
