/*
 * Exposes PluggerModule.providePluginManager as a Factory whose get defers to the static helper.
 * This class keeps no state besides the module, so repeated get calls ask the module again. The
 * component's DoubleCheck wrapper is what turns this into a single shared manager.
 */
package com.dream.sports.pluggermodule.di;

import com.dream.sports.pluggermodule.PluginManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PluggerModule_ProvidePluginManagerFactory implements Factory<PluginManager> {
  private final PluggerModule module;

  public PluggerModule_ProvidePluginManagerFactory(PluggerModule module) {
    this.module = module;
  }

  @Override
  public PluginManager get() {
    return providePluginManager(module);
  }

  public static PluggerModule_ProvidePluginManagerFactory create(PluggerModule module) {
    return new PluggerModule_ProvidePluginManagerFactory(module);
  }

  public static PluginManager providePluginManager(PluggerModule instance) {
    // A null plugin manager from the module is rejected here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providePluginManager());
  }
}
