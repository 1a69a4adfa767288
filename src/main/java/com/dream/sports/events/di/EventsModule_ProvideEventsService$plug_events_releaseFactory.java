/*
 * Adapts the module's event-service binding into an injectable factory: get() resolves an
 * EventsMediator and calls the static helper, which asks the module for a BaseEventService and
 * rejects null. The component wraps this factory in DoubleCheck, so there the module method runs
 * once.
 */
package com.dream.sports.events.di;

import com.dream.sports.events.BaseEventService;
import com.dream.sports.events.EventsMediator;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class EventsModule_ProvideEventsService$plug_events_releaseFactory implements Factory<BaseEventService> {
  private final EventsModule module;

  private final Provider<EventsMediator> mediatorProvider;

  public EventsModule_ProvideEventsService$plug_events_releaseFactory(EventsModule module,
      Provider<EventsMediator> mediatorProvider) {
    this.module = module;
    this.mediatorProvider = mediatorProvider;
  }

  @Override
  public BaseEventService get() {
    // The mediator is resolved before the module method runs, so a failure building the mediator
    // stops the service from being created at all.
    return provideEventsService$plug_events_release(module, mediatorProvider.get());
  }

  public static EventsModule_ProvideEventsService$plug_events_releaseFactory create(
      EventsModule module, Provider<EventsMediator> mediatorProvider) {
    return new EventsModule_ProvideEventsService$plug_events_releaseFactory(module, mediatorProvider);
  }

  public static BaseEventService provideEventsService$plug_events_release(EventsModule instance,
      EventsMediator mediator) {
    // A null service from the module triggers a NullPointerException here instead of reaching
    // callers.
    return Preconditions.checkNotNullFromProvides(instance.provideEventsService$plug_events_release(mediator));
  }
}
