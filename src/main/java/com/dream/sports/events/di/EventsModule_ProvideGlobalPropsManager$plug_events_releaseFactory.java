/*
 * Adapts the module's global props binding into an injectable factory: get() resolves the event
 * data source and passes it, with the stored module, to the static helper, which calls the module
 * method and rejects null. Only the data source is needed here, which lets the component build
 * this binding before the mediator that consumes it.
 */
package com.dream.sports.events.di;

import com.dream.sports.events.EventsGlobalPropsManager;
import com.dream.sports.events.IEventDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class EventsModule_ProvideGlobalPropsManager$plug_events_releaseFactory implements Factory<EventsGlobalPropsManager> {
  private final EventsModule module;

  private final Provider<IEventDataSource> drsDataSourceProvider;

  public EventsModule_ProvideGlobalPropsManager$plug_events_releaseFactory(EventsModule module,
      Provider<IEventDataSource> drsDataSourceProvider) {
    this.module = module;
    this.drsDataSourceProvider = drsDataSourceProvider;
  }

  @Override
  public EventsGlobalPropsManager get() {
    // The data source is fetched at call time; in the component it is memoized, so the manager
    // shares the data source used by the mediator.
    return provideGlobalPropsManager$plug_events_release(module, drsDataSourceProvider.get());
  }

  public static EventsModule_ProvideGlobalPropsManager$plug_events_releaseFactory create(
      EventsModule module, Provider<IEventDataSource> drsDataSourceProvider) {
    return new EventsModule_ProvideGlobalPropsManager$plug_events_releaseFactory(module, drsDataSourceProvider);
  }

  public static EventsGlobalPropsManager provideGlobalPropsManager$plug_events_release(
      EventsModule instance, IEventDataSource drsDataSource) {
    // A null manager from the module causes a NullPointerException here rather than later at use.
    return Preconditions.checkNotNullFromProvides(instance.provideGlobalPropsManager$plug_events_release(drsDataSource));
  }
}
