/*
 * Builds EventsMediator objects for injection from three providers: an event data source, a global
 * props manager and a module provider. get() resolves all three and passes them through
 * newInstance to the mediator's constructor. The static create and newInstance methods let callers
 * either wrap providers or construct a mediator from ready objects without a factory instance.
 */
package com.dream.sports.events;

import com.dream.sports.pluggermodule.IModuleProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class EventsMediator_Factory implements Factory<EventsMediator> {
  private final Provider<IEventDataSource> eventsRepositoryProvider;

  private final Provider<EventsGlobalPropsManager> globalPropsManagerProvider;

  private final Provider<IModuleProvider> moduleProvider;

  public EventsMediator_Factory(Provider<IEventDataSource> eventsRepositoryProvider,
      Provider<EventsGlobalPropsManager> globalPropsManagerProvider,
      Provider<IModuleProvider> moduleProvider) {
    this.eventsRepositoryProvider = eventsRepositoryProvider;
    this.globalPropsManagerProvider = globalPropsManagerProvider;
    this.moduleProvider = moduleProvider;
  }

  @Override
  public EventsMediator get() {
    // Providers are resolved left to right on each call; if the props-manager provider builds a
    // fresh object every time, each mediator gets its own manager.
    return newInstance(eventsRepositoryProvider.get(), globalPropsManagerProvider.get(),
        moduleProvider.get());
  }

  public static EventsMediator_Factory create(Provider<IEventDataSource> eventsRepositoryProvider,
      Provider<EventsGlobalPropsManager> globalPropsManagerProvider,
      Provider<IModuleProvider> moduleProvider) {
    return new EventsMediator_Factory(eventsRepositoryProvider, globalPropsManagerProvider, moduleProvider);
  }

  /**
   * The argument order here is the constructor's order, so swapping the two IModuleProvider-free
   * parameters would not compile, but reordering a call site must still follow it.
   */
  public static EventsMediator newInstance(IEventDataSource eventsRepository,
      EventsGlobalPropsManager globalPropsManager, IModuleProvider moduleProvider) {
    return new EventsMediator(eventsRepository, globalPropsManager, moduleProvider);
  }
}
