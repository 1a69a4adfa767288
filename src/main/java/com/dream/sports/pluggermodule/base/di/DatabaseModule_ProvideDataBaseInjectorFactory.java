/*
 * Creates a DatabaseInjector by calling DatabaseModule.provideDataBaseInjector on every get() and
 * keeps no instance itself. checkNotNullFromProvides turns a null from the module into a
 * NullPointerException, so get() never returns null. Keeping a single instance is left to the
 * DoubleCheck wrapper the component puts around this factory.
 */
package com.dream.sports.pluggermodule.base.di;

import com.dream.sports.pluggermodule.base.DatabaseInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DatabaseModule_ProvideDataBaseInjectorFactory implements Factory<DatabaseInjector> {
  private final DatabaseModule module;

  public DatabaseModule_ProvideDataBaseInjectorFactory(DatabaseModule module) {
    this.module = module;
  }

  @Override
  public DatabaseInjector get() {
    return provideDataBaseInjector(module);
  }

  public static DatabaseModule_ProvideDataBaseInjectorFactory create(DatabaseModule module) {
    return new DatabaseModule_ProvideDataBaseInjectorFactory(module);
  }

  public static DatabaseInjector provideDataBaseInjector(DatabaseModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDataBaseInjector());
  }
}
