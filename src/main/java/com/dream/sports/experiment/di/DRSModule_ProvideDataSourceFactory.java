/*
 * Supplies the IDRSDataSource binding by delegating to DRSModule.provideDataSource and passing it
 * the IModuleProvider taken from its provider. The module instance is fixed at construction, while
 * the module provider is asked for a value on every get. A null return from the module method is
 * rejected by checkNotNullFromProvides with an exception, so this binding never yields null.
 */
package com.dream.sports.experiment.di;

import com.dream.sports.experiment.IDRSDataSource;
import com.dream.sports.pluggermodule.IModuleProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DRSModule_ProvideDataSourceFactory implements Factory<IDRSDataSource> {
  private final DRSModule module;

  private final Provider<IModuleProvider> moduleProvider;

  public DRSModule_ProvideDataSourceFactory(DRSModule module,
      Provider<IModuleProvider> moduleProvider) {
    this.module = module;
    this.moduleProvider = moduleProvider;
  }

  @Override
  public IDRSDataSource get() {
    return provideDataSource(module, moduleProvider.get());
  }

  public static DRSModule_ProvideDataSourceFactory create(DRSModule module,
      Provider<IModuleProvider> moduleProvider) {
    return new DRSModule_ProvideDataSourceFactory(module, moduleProvider);
  }

  public static IDRSDataSource provideDataSource(DRSModule instance,
      IModuleProvider moduleProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provideDataSource(moduleProvider));
  }
}
