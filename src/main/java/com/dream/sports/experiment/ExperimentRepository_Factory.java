/*
 * Creates ExperimentRepository instances for Dagger from a single IModuleProvider provider. Each
 * get call fetches a module provider and passes it through newInstance to the repository
 * constructor, so every call builds a separate repository.
 */
package com.dream.sports.experiment;

import com.dream.sports.pluggermodule.IModuleProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ExperimentRepository_Factory implements Factory<ExperimentRepository> {
  private final Provider<IModuleProvider> moduleProvider;

  public ExperimentRepository_Factory(Provider<IModuleProvider> moduleProvider) {
    this.moduleProvider = moduleProvider;
  }

  @Override
  public ExperimentRepository get() {
    return newInstance(moduleProvider.get());
  }

  public static ExperimentRepository_Factory create(Provider<IModuleProvider> moduleProvider) {
    return new ExperimentRepository_Factory(moduleProvider);
  }

  public static ExperimentRepository newInstance(IModuleProvider moduleProvider) {
    return new ExperimentRepository(moduleProvider);
  }
}
