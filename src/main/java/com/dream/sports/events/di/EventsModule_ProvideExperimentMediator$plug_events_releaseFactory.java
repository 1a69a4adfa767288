/*
 * Adapts the module's mediator binding into an injectable factory that depends on three providers:
 * the event data source, the module provider and the global props manager. get() resolves all
 * three and passes them, with the stored module, to the static helper, which calls the module
 * method and rejects a null mediator. Within the component all three inputs are memoized, so the
 * mediator shares the same data source and module provider as the other bindings.
 */
package com.dream.sports.events.di;

import com.dream.sports.events.EventsGlobalPropsManager;
import com.dream.sports.events.EventsMediator;
import com.dream.sports.events.IEventDataSource;
import com.dream.sports.pluggermodule.IModuleProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class EventsModule_ProvideExperimentMediator$plug_events_releaseFactory implements Factory<EventsMediator> {
  private final EventsModule module;

  /**
   * Supplies the IEventDataSource handed to the module; the name is kept as it stands.
   */
  private final Provider<IEventDataSource> drsDataSourceProvider;

  private final Provider<IModuleProvider> moduleProvider;

  private final Provider<EventsGlobalPropsManager> eventsGlobalPropsManagerProvider;

  public EventsModule_ProvideExperimentMediator$plug_events_releaseFactory(EventsModule module,
      Provider<IEventDataSource> drsDataSourceProvider,
      Provider<IModuleProvider> moduleProvider,
      Provider<EventsGlobalPropsManager> eventsGlobalPropsManagerProvider) {
    this.module = module;
    this.drsDataSourceProvider = drsDataSourceProvider;
    this.moduleProvider = moduleProvider;
    this.eventsGlobalPropsManagerProvider = eventsGlobalPropsManagerProvider;
  }

  @Override
  public EventsMediator get() {
    // Arguments are resolved left to right, so the data source is built before the props manager,
    // which itself depends on that data source.
    return provideExperimentMediator$plug_events_release(module, drsDataSourceProvider.get(), moduleProvider.get(), eventsGlobalPropsManagerProvider.get());
  }

  public static EventsModule_ProvideExperimentMediator$plug_events_releaseFactory create(
      EventsModule module, Provider<IEventDataSource> drsDataSourceProvider,
      Provider<IModuleProvider> moduleProvider,
      Provider<EventsGlobalPropsManager> eventsGlobalPropsManagerProvider) {
    return new EventsModule_ProvideExperimentMediator$plug_events_releaseFactory(module, drsDataSourceProvider, moduleProvider, eventsGlobalPropsManagerProvider);
  }

  public static EventsMediator provideExperimentMediator$plug_events_release(EventsModule instance,
      IEventDataSource drsDataSource, IModuleProvider moduleProvider,
      EventsGlobalPropsManager eventsGlobalPropsManager) {
    // Throws NullPointerException if the module returns null, keeping null mediators out of the
    // graph.
    return Preconditions.checkNotNullFromProvides(instance.provideExperimentMediator$plug_events_release(drsDataSource, moduleProvider, eventsGlobalPropsManager));
  }
}
