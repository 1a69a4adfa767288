/*
 * Gets a SharedPrefTable from ServiceModule.provideSharedPrefTable, passing it a DatabaseInjector
 * taken from the provider at call time. Unlike the other module factories here, the result is
 * marked Nullable and returned without a null check, so callers can receive null.
 */
package com.dream.sports.pluggermodule.base.di;

import com.dream.sports.pluggermodule.base.DatabaseInjector;
import com.dream.sports.pluggermodule.database.SharedPrefTable;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

import org.jetbrains.annotations.Nullable;

@DaggerGenerated
public final class ServiceModule_ProvideSharedPrefTableFactory implements Factory<SharedPrefTable> {
  private final ServiceModule module;

  private final Provider<DatabaseInjector> databaseInjectorProvider;

  public ServiceModule_ProvideSharedPrefTableFactory(ServiceModule module,
      Provider<DatabaseInjector> databaseInjectorProvider) {
    this.module = module;
    this.databaseInjectorProvider = databaseInjectorProvider;
  }

  @Override
  @Nullable
  public SharedPrefTable get() {
    // The DatabaseInjector is fetched eagerly on each get() rather than wrapped in a Lazy, so any
    // cost or failure in building it happens before the module method runs.
    return provideSharedPrefTable(module, databaseInjectorProvider.get());
  }

  public static ServiceModule_ProvideSharedPrefTableFactory create(ServiceModule module,
      Provider<DatabaseInjector> databaseInjectorProvider) {
    return new ServiceModule_ProvideSharedPrefTableFactory(module, databaseInjectorProvider);
  }

  @Nullable
  public static SharedPrefTable provideSharedPrefTable(ServiceModule instance,
      DatabaseInjector databaseInjector) {
    return instance.provideSharedPrefTable(databaseInjector);
  }
}
