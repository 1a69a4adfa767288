/*
 * Builds EventService objects for injection: get() asks the stored provider for an EventsMediator
 * and passes it to newInstance, which calls the constructor. The factory keeps no instance, so
 * each get() returns a new service.
 */
package com.dream.sports.events;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class EventService_Factory implements Factory<EventService> {
  private final Provider<EventsMediator> eventsMediatorProvider;

  public EventService_Factory(Provider<EventsMediator> eventsMediatorProvider) {
    this.eventsMediatorProvider = eventsMediatorProvider;
  }

  @Override
  public EventService get() {
    // The mediator is fetched at call time, not in the constructor, so the provider may be
    // replaced or resolved lazily until the first get().
    return newInstance(eventsMediatorProvider.get());
  }

  public static EventService_Factory create(
      Provider<EventsMediator> eventsMediatorProvider) {
    return new EventService_Factory(eventsMediatorProvider);
  }

  public static EventService newInstance(EventsMediator eventsMediator) {
    return new EventService(eventsMediator);
  }
}
