/*
 * Builds EventsGlobalPropsManager objects for injection from two providers, one for an
 * IEventDataSource and one for a Config. Each get() resolves both and forwards them to
 * newInstance, which calls the constructor directly. Nothing is cached, so repeated calls yield
 * distinct managers.
 */
package com.dream.sports.events;

import com.dream.sports.pluggermodule.config.Config;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class EventsGlobalPropsManager_Factory implements Factory<EventsGlobalPropsManager> {
  /**
   * Despite its name, this provider supplies the IEventDataSource that becomes the manager's first
   * constructor argument.
   */
  private final Provider<IEventDataSource> experimentRepositoryProvider;

  private final Provider<Config> configProvider;

  public EventsGlobalPropsManager_Factory(
      Provider<IEventDataSource> experimentRepositoryProvider, Provider<Config> configProvider) {
    this.experimentRepositoryProvider = experimentRepositoryProvider;
    this.configProvider = configProvider;
  }

  @Override
  public EventsGlobalPropsManager get() {
    // The data source is resolved before the config, matching the constructor's parameter order.
    return newInstance(experimentRepositoryProvider.get(), configProvider.get());
  }

  public static EventsGlobalPropsManager_Factory create(
      Provider<IEventDataSource> experimentRepositoryProvider, Provider<Config> configProvider) {
    return new EventsGlobalPropsManager_Factory(experimentRepositoryProvider, configProvider);
  }

  public static EventsGlobalPropsManager newInstance(IEventDataSource experimentRepository,
      Config config) {
    return new EventsGlobalPropsManager(experimentRepository, config);
  }
}
