/*
 * Supplies the ExperimentMediator binding through DRSModule's
 * provideExperimentMediator$plug_experiment_release method rather than through the mediator's own
 * constructor factory. On each get it draws a data source and then a module provider from their
 * providers. It passes both, together with the fixed module instance, to the static helper.
 */
package com.dream.sports.experiment.di;

import com.dream.sports.experiment.ExperimentMediator;
import com.dream.sports.experiment.IDRSDataSource;
import com.dream.sports.pluggermodule.IModuleProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DRSModule_ProvideExperimentMediator$plug_experiment_releaseFactory implements Factory<ExperimentMediator> {
  private final DRSModule module;

  private final Provider<IDRSDataSource> drsDataSourceProvider;

  private final Provider<IModuleProvider> moduleProvider;

  public DRSModule_ProvideExperimentMediator$plug_experiment_releaseFactory(DRSModule module,
      Provider<IDRSDataSource> drsDataSourceProvider, Provider<IModuleProvider> moduleProvider) {
    this.module = module;
    this.drsDataSourceProvider = drsDataSourceProvider;
    this.moduleProvider = moduleProvider;
  }

  @Override
  public ExperimentMediator get() {
    // Both providers are resolved before the module method runs, so a failure while building the
    // data source or module provider surfaces here before any mediator is made.
    return provideExperimentMediator$plug_experiment_release(module, drsDataSourceProvider.get(), moduleProvider.get());
  }

  public static DRSModule_ProvideExperimentMediator$plug_experiment_releaseFactory create(
      DRSModule module, Provider<IDRSDataSource> drsDataSourceProvider,
      Provider<IModuleProvider> moduleProvider) {
    return new DRSModule_ProvideExperimentMediator$plug_experiment_releaseFactory(module, drsDataSourceProvider, moduleProvider);
  }

  public static ExperimentMediator provideExperimentMediator$plug_experiment_release(
      DRSModule instance, IDRSDataSource drsDataSource, IModuleProvider moduleProvider) {
    // A null from the module method becomes an exception at provision time rather than reaching
    // consumers of the mediator. The static form also lets component code call the module method
    // without creating this factory.
    return Preconditions.checkNotNullFromProvides(instance.provideExperimentMediator$plug_experiment_release(drsDataSource, moduleProvider));
  }
}
