/*
 * Supplies the BaseExperimentService binding by calling DRSModule's
 * provideExperimentService$plug_experiment_release with a mediator taken from the mediator
 * provider. The binding is typed as the BaseExperimentService abstraction, so consumers of this
 * factory receive whatever concrete service the module method returns.
 */
package com.dream.sports.experiment.di;

import com.dream.sports.experiment.BaseExperimentService;
import com.dream.sports.experiment.ExperimentMediator;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DRSModule_ProvideExperimentService$plug_experiment_releaseFactory implements Factory<BaseExperimentService> {
  private final DRSModule module;

  private final Provider<ExperimentMediator> mediatorProvider;

  public DRSModule_ProvideExperimentService$plug_experiment_releaseFactory(DRSModule module,
      Provider<ExperimentMediator> mediatorProvider) {
    this.module = module;
    this.mediatorProvider = mediatorProvider;
  }

  @Override
  public BaseExperimentService get() {
    return provideExperimentService$plug_experiment_release(module, mediatorProvider.get());
  }

  public static DRSModule_ProvideExperimentService$plug_experiment_releaseFactory create(
      DRSModule module, Provider<ExperimentMediator> mediatorProvider) {
    return new DRSModule_ProvideExperimentService$plug_experiment_releaseFactory(module, mediatorProvider);
  }

  public static BaseExperimentService provideExperimentService$plug_experiment_release(
      DRSModule instance, ExperimentMediator mediator) {
    // checkNotNullFromProvides rejects a null result with an exception, so get never returns null.
    // The mediator is obtained before this line runs, so a failure while building it is reported
    // before the module method is reached.
    return Preconditions.checkNotNullFromProvides(instance.provideExperimentService$plug_experiment_release(mediator));
  }
}
