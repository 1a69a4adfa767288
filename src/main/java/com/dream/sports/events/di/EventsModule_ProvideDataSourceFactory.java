/*
 * Adapts EventsModule.provideDataSource into an injectable factory: get() resolves the module
 * provider and calls the static provideDataSource, which invokes the module method and rejects a
 * null result. The factory holds the module instance it was created with and delegates every call
 * to it.
 */
package com.dream.sports.events.di;

import com.dream.sports.events.IEventDataSource;
import com.dream.sports.pluggermodule.IModuleProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class EventsModule_ProvideDataSourceFactory implements Factory<IEventDataSource> {
  private final EventsModule module;

  private final Provider<IModuleProvider> moduleProvider;

  public EventsModule_ProvideDataSourceFactory(EventsModule module,
      Provider<IModuleProvider> moduleProvider) {
    this.module = module;
    this.moduleProvider = moduleProvider;
  }

  @Override
  public IEventDataSource get() {
    // The module provider is resolved on each call; in the component it is memoized, so each data
    // source receives the same IModuleProvider.
    return provideDataSource(module, moduleProvider.get());
  }

  public static EventsModule_ProvideDataSourceFactory create(EventsModule module,
      Provider<IModuleProvider> moduleProvider) {
    return new EventsModule_ProvideDataSourceFactory(module, moduleProvider);
  }

  public static IEventDataSource provideDataSource(EventsModule instance,
      IModuleProvider moduleProvider) {
    // Throws NullPointerException if the module method returns null, so callers never receive a
    // null data source.
    return Preconditions.checkNotNullFromProvides(instance.provideDataSource(moduleProvider));
  }
}
