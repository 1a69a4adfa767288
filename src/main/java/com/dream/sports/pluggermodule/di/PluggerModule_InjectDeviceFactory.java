/*
 * Adapts PluggerModule.injectDevice to the Factory interface. Both get and the static helper call
 * the module on every invocation and do not cache the result. Caching comes only from the
 * DoubleCheck wrapper in the component.
 */
package com.dream.sports.pluggermodule.di;

import com.dream.sports.pluggermodule.devicemanager.IDevice;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PluggerModule_InjectDeviceFactory implements Factory<IDevice> {
  private final PluggerModule module;

  public PluggerModule_InjectDeviceFactory(PluggerModule module) {
    this.module = module;
  }

  @Override
  public IDevice get() {
    return injectDevice(module);
  }

  public static PluggerModule_InjectDeviceFactory create(PluggerModule module) {
    return new PluggerModule_InjectDeviceFactory(module);
  }

  public static IDevice injectDevice(PluggerModule instance) {
    // A null return from the module method raises a NullPointerException here instead of injecting
    // null.
    return Preconditions.checkNotNullFromProvides(instance.injectDevice());
  }
}
