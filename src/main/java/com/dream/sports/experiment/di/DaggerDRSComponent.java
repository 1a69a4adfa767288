/*
 * Implements DRSComponent by wiring the DRSModule provisions into a chain of providers: module
 * provider, data source, mediator, then experiment service, each built from the ones before it.
 * Each provider is wrapped in DoubleCheck, so within one component each binding is created on
 * first request and then reused. The Builder demands a DRSModule, and the constructor runs
 * initialize at once, so the providers are ready as soon as the component exists.
 */
package com.dream.sports.experiment.di;

import com.dream.sports.experiment.BaseExperimentService;
import com.dream.sports.experiment.DRSPlugin;
import com.dream.sports.experiment.ExperimentMediator;
import com.dream.sports.experiment.IDRSDataSource;
import com.dream.sports.pluggermodule.IModuleProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerDRSComponent implements DRSComponent {
  private final DaggerDRSComponent dRSComponent = this;

  private Provider<IModuleProvider> provideModuleProvider;

  private Provider<IDRSDataSource> provideDataSourceProvider;

  private Provider<ExperimentMediator> provideExperimentMediator$plug_experiment_releaseProvider;

  private Provider<BaseExperimentService> provideExperimentService$plug_experiment_releaseProvider;

  private DaggerDRSComponent(DRSModule dRSModuleParam) {

    initialize(dRSModuleParam);

  }

  public static DRSComponent.Builder builder() {
    return new Builder();
  }

  private static final class Builder implements DRSComponent.Builder {
    private DRSModule dRSModule;

    @Override
    public Builder drsModule(DRSModule dRSModule) {
      this.dRSModule = Preconditions.checkNotNull(dRSModule);
      return this;
    }

    @Override
    public DRSComponent build() {
      // build throws if drsModule was never called, because every provision in this component
      // reads from the module instance.
      Preconditions.checkBuilderRequirement(dRSModule, DRSModule.class);
      return new DaggerDRSComponent(dRSModule);
    }
  }

  private void initialize(final DRSModule dRSModuleParam) {
    // Assignment order matters: each provider field is passed into the next factory's create, so
    // building them out of order would hand a still-null provider to a later factory.
    this.provideModuleProvider = DoubleCheck.provider(DRSModule_ProvideModuleProviderFactory.create(dRSModuleParam));
    this.provideDataSourceProvider = DoubleCheck.provider(DRSModule_ProvideDataSourceFactory.create(dRSModuleParam, provideModuleProvider));
    this.provideExperimentMediator$plug_experiment_releaseProvider = DoubleCheck.provider(DRSModule_ProvideExperimentMediator$plug_experiment_releaseFactory.create(dRSModuleParam, provideDataSourceProvider, provideModuleProvider));
    this.provideExperimentService$plug_experiment_releaseProvider = DoubleCheck.provider(DRSModule_ProvideExperimentService$plug_experiment_releaseFactory.create(dRSModuleParam, provideExperimentMediator$plug_experiment_releaseProvider));
  }

  @Override
  public BaseExperimentService provideExperimentService() {
    return provideExperimentService$plug_experiment_releaseProvider.get();
  }

  @Override
  public void inject(DRSPlugin drsPlugin) {
  }
}
