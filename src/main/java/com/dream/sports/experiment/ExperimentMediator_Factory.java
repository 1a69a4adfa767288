/*
 * Builds ExperimentMediator instances for Dagger from two providers, one for the IDRSDataSource
 * and one for IModuleProvider. Each get call pulls one value from each provider, data source
 * first, and hands both to newInstance, which calls the mediator constructor. Nothing is cached
 * here, so each get builds a new mediator.
 */
package com.dream.sports.experiment;

import com.dream.sports.pluggermodule.IModuleProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ExperimentMediator_Factory implements Factory<ExperimentMediator> {
  /**
   * Despite its name, this supplies an IDRSDataSource, which newInstance passes as the mediator's
   * first constructor argument.
   */
  private final Provider<IDRSDataSource> experimentRepositoryProvider;

  private final Provider<IModuleProvider> moduleProvider;

  public ExperimentMediator_Factory(Provider<IDRSDataSource> experimentRepositoryProvider,
      Provider<IModuleProvider> moduleProvider) {
    this.experimentRepositoryProvider = experimentRepositoryProvider;
    this.moduleProvider = moduleProvider;
  }

  @Override
  public ExperimentMediator get() {
    return newInstance(experimentRepositoryProvider.get(), moduleProvider.get());
  }

  public static ExperimentMediator_Factory create(
      Provider<IDRSDataSource> experimentRepositoryProvider,
      Provider<IModuleProvider> moduleProvider) {
    return new ExperimentMediator_Factory(experimentRepositoryProvider, moduleProvider);
  }

  public static ExperimentMediator newInstance(IDRSDataSource experimentRepository,
      IModuleProvider moduleProvider) {
    return new ExperimentMediator(experimentRepository, moduleProvider);
  }
}
