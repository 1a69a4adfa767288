/*
 * Builds EventsRepository objects for injection: get() resolves an IModuleProvider and hands it to
 * newInstance, which calls the repository's constructor. No instance is kept, so each get() makes
 * a new repository.
 */
package com.dream.sports.events;

import com.dream.sports.pluggermodule.IModuleProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class EventsRepository_Factory implements Factory<EventsRepository> {
  private final Provider<IModuleProvider> moduleProvider;

  public EventsRepository_Factory(Provider<IModuleProvider> moduleProvider) {
    this.moduleProvider = moduleProvider;
  }

  @Override
  public EventsRepository get() {
    // The module provider is resolved on every call rather than once, so later changes behind the
    // provider are seen by new repositories.
    return newInstance(moduleProvider.get());
  }

  public static EventsRepository_Factory create(Provider<IModuleProvider> moduleProvider) {
    return new EventsRepository_Factory(moduleProvider);
  }

  public static EventsRepository newInstance(IModuleProvider moduleProvider) {
    return new EventsRepository(moduleProvider);
  }
}
