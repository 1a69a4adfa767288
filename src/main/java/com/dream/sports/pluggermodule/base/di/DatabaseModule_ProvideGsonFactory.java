package com.dream.sports.pluggermodule.base.di;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DatabaseModule_ProvideGsonFactory implements Factory<Gson> {
  private final DatabaseModule module;

  public DatabaseModule_ProvideGsonFactory(DatabaseModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideGson(module);
  }

  public static DatabaseModule_ProvideGsonFactory create(DatabaseModule module) {
    return new DatabaseModule_ProvideGsonFactory(module);
  }

  /**
   * Runs on every get(). The module's Gson goes through Preconditions.checkNotNullFromProvides before it is returned, and
   * no copy is kept here.
   */
  public static Gson provideGson(DatabaseModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGson());
  }
}
