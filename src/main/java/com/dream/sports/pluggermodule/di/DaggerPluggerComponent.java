/*
 * Builds the object graph from one PluggerModule and hands out its device, its config and its
 * plugin manager. The builder requires a non-null module before build. The constructor then wraps
 * each module factory in DoubleCheck. Each provider therefore calls its module method only on the
 * first get and returns that same instance on every later call.
 */
package com.dream.sports.pluggermodule.di;

import com.dream.sports.pluggermodule.PluginManager;
import com.dream.sports.pluggermodule.devicemanager.IDevice;
import com.dream.sports.pluggermodule.playground.PluggerConfig;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerPluggerComponent implements PluggerComponent {
  private final DaggerPluggerComponent pluggerComponent = this;

  private Provider<PluginManager> providePluginManagerProvider;

  private Provider<PluggerConfig> providePluggerConfigProvider;

  private Provider<IDevice> injectDeviceProvider;

  private DaggerPluggerComponent(PluggerModule pluggerModuleParam) {

    initialize(pluggerModuleParam);

  }

  public static PluggerComponent.Builder builder() {
    return new DaggerPluggerComponent.Builder();
  }

  private void initialize(final PluggerModule pluggerModuleParam) {
    // The three providers are independent, so their order here does not matter; removing
    // DoubleCheck would make each accessor call the module again on every use.
    this.providePluginManagerProvider = DoubleCheck.provider(PluggerModule_ProvidePluginManagerFactory.create(pluggerModuleParam));

    this.providePluggerConfigProvider = DoubleCheck.provider(PluggerModule_ProvidePluggerConfigFactory.create(pluggerModuleParam));

    this.injectDeviceProvider = DoubleCheck.provider(PluggerModule_InjectDeviceFactory.create(pluggerModuleParam));



  }

  @Override
  public IDevice provideDevice() {
    // The first call creates the device through the module, and later calls return the cached
    // object.
    return injectDeviceProvider.get();
  }

  @Override
  public PluggerConfig providePluggerConfig() {
    return providePluggerConfigProvider.get();
  }

  @Override
  public PluginManager providePluginManager() {
    return providePluginManagerProvider.get();
  }

  private static final class Builder implements PluggerComponent.Builder {
    private PluggerModule pluggerModule;

    @Override
    public Builder pluggerModule(PluggerModule pluggerModule) {
      // A null module fails here at once with a NullPointerException rather than later at build
      // time.
      this.pluggerModule = Preconditions.checkNotNull(pluggerModule);
      return this;
    }

    @Override
    public PluggerComponent build() {
      // Throws IllegalStateException if pluggerModule was never called, so a component cannot
      // exist without its module.
      Preconditions.checkBuilderRequirement(pluggerModule, PluggerModule.class);
      return new DaggerPluggerComponent(pluggerModule);
    }
  }
}
