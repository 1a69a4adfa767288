/*
 * Wraps PluggerModule.providePluggerConfig as a Factory. Each get goes through the static helper,
 * which calls the module anew every time. Keeping a single config object depends on the
 * DoubleCheck provider that the component builds around this factory.
 */
package com.dream.sports.pluggermodule.di;

import com.dream.sports.pluggermodule.playground.PluggerConfig;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PluggerModule_ProvidePluggerConfigFactory implements Factory<PluggerConfig> {
  private final PluggerModule module;

  public PluggerModule_ProvidePluggerConfigFactory(PluggerModule module) {
    this.module = module;
  }

  @Override
  public PluggerConfig get() {
    return providePluggerConfig(module);
  }

  public static PluggerModule_ProvidePluggerConfigFactory create(PluggerModule module) {
    return new PluggerModule_ProvidePluggerConfigFactory(module);
  }

  public static PluggerConfig providePluggerConfig(PluggerModule instance) {
    // Fails with a NullPointerException when the module returns null, so callers never receive a
    // null config.
    return Preconditions.checkNotNullFromProvides(instance.providePluggerConfig());
  }
}
