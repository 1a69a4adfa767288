/*
 * Builds DRSExperimentService instances for Dagger. The factory holds a provider of
 * ExperimentMediator, and each get call asks that provider for a mediator and passes it through
 * newInstance to the service constructor. The static create and newInstance methods let callers
 * build either the factory or the service directly.
 */
package com.dream.sports.experiment;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class DRSExperimentService_Factory implements Factory<DRSExperimentService> {
  private final Provider<ExperimentMediator> experimentMediatorProvider;

  public DRSExperimentService_Factory(Provider<ExperimentMediator> experimentMediatorProvider) {
    this.experimentMediatorProvider = experimentMediatorProvider;
  }

  @Override
  public DRSExperimentService get() {
    return newInstance(experimentMediatorProvider.get());
  }

  public static DRSExperimentService_Factory create(
      Provider<ExperimentMediator> experimentMediatorProvider) {
    return new DRSExperimentService_Factory(experimentMediatorProvider);
  }

  public static DRSExperimentService newInstance(ExperimentMediator experimentMediator) {
    return new DRSExperimentService(experimentMediator);
  }
}
