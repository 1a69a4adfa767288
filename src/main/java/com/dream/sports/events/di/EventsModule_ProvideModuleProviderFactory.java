/*
 * Adapts the module's IModuleProvider binding into an injectable factory; get() calls the module
 * method through the static helper, which rejects null.
 */
package com.dream.sports.events.di;

import com.dream.sports.pluggermodule.IModuleProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class EventsModule_ProvideModuleProviderFactory implements Factory<IModuleProvider> {
  private final EventsModule module;

  public EventsModule_ProvideModuleProviderFactory(EventsModule module) {
    this.module = module;
  }

  @Override
  public IModuleProvider get() {
    return provideModuleProvider(module);
  }

  public static EventsModule_ProvideModuleProviderFactory create(EventsModule module) {
    return new EventsModule_ProvideModuleProviderFactory(module);
  }

  public static IModuleProvider provideModuleProvider(EventsModule instance) {
    // Throws NullPointerException when the module returns null, so every dependent binding
    // receives a non-null module provider.
    return Preconditions.checkNotNullFromProvides(instance.provideModuleProvider());
  }
}
