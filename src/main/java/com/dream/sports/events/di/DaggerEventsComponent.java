/*
 * Wires the events object graph from one EventsModule: the builder requires a module, the
 * constructor builds a chain of providers, and the two accessors hand out the event service and
 * the global props manager. Every binding is wrapped in DoubleCheck, so each object is built at
 * most once per component and shared by its dependents; for example the data source made for the
 * props manager is the same one given to the mediator.
 */
package com.dream.sports.events.di;

import com.dream.sports.events.BaseEventService;
import com.dream.sports.events.EventsGlobalPropsManager;
import com.dream.sports.events.EventsMediator;
import com.dream.sports.events.EventsPlugin;
import com.dream.sports.events.IEventDataSource;
import com.dream.sports.pluggermodule.IModuleProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerEventsComponent implements EventsComponent {
  private Provider<IModuleProvider> provideModuleProvider;

  private Provider<IEventDataSource> provideDataSourceProvider;

  private Provider<EventsMediator> provideExperimentMediator$plug_events_releaseProvider;

  private Provider<EventsGlobalPropsManager> provideGlobalPropsManager$plug_events_releaseProvider;

  private Provider<BaseEventService> provideEventsService$plug_events_releaseProvider;

  private final DaggerEventsComponent eventsComponent = this;

  private DaggerEventsComponent(EventsModule eventsModule) {
    initialize(eventsModule);
  }

  public static EventsComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each create() call captures the provider fields as they are at that moment, so
   * a binding must be built after everything it consumes, or it would hold a null provider.
   */
  private void initialize(final EventsModule eventsModule) {
    this.provideModuleProvider = DoubleCheck.provider(EventsModule_ProvideModuleProviderFactory.create(eventsModule));
    this.provideDataSourceProvider = DoubleCheck.provider(EventsModule_ProvideDataSourceFactory.create(eventsModule, provideModuleProvider));
    // The props manager is set up before the mediator because the mediator's factory takes its
    // provider as an argument.
    this.provideGlobalPropsManager$plug_events_releaseProvider = DoubleCheck.provider(EventsModule_ProvideGlobalPropsManager$plug_events_releaseFactory.create(eventsModule, provideDataSourceProvider));
    this.provideExperimentMediator$plug_events_releaseProvider = DoubleCheck.provider(EventsModule_ProvideExperimentMediator$plug_events_releaseFactory.create(eventsModule, provideDataSourceProvider, provideModuleProvider, provideGlobalPropsManager$plug_events_releaseProvider));
    this.provideEventsService$plug_events_releaseProvider = DoubleCheck.provider(EventsModule_ProvideEventsService$plug_events_releaseFactory.create(eventsModule, provideExperimentMediator$plug_events_releaseProvider));
  }

  @Override
  public void inject(EventsPlugin eventsPlugin) {
  }

  @Override
  public BaseEventService provideEventsService() {
    // DoubleCheck returns the stored service after the first call, so every call on this component
    // yields the same object.
    return provideEventsService$plug_events_releaseProvider.get();
  }

  @Override
  public EventsGlobalPropsManager provideGlobAlManager() {
    return provideGlobalPropsManager$plug_events_releaseProvider.get();
  }

  private static final class Builder implements EventsComponent.Builder {
    private EventsModule eventsModule;

    @Override
    public EventsComponent build() {
      // Throws IllegalStateException when drsModule was never called, so a component cannot exist
      // without a module.
      Preconditions.checkBuilderRequirement(eventsModule, EventsModule.class);
      return new DaggerEventsComponent(eventsModule);
    }

    @Override
    public Builder drsModule(EventsModule eventsModule) {
      // A null module is rejected here, at the setter, rather than later in build().
      this.eventsModule = Preconditions.checkNotNull(eventsModule);
      return this;
    }
  }
}
