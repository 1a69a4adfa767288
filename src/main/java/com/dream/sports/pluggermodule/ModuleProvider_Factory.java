/*
 * Builds ModuleProvider instances for Dagger from a CoreClient provider and a Config provider.
 * Each get call pulls one value from each provider, client first, and passes them through
 * newInstance to the ModuleProvider constructor. Nothing is cached, so repeated calls create
 * separate ModuleProvider objects; whether those objects share a client or config depends on the
 * providers passed in.
 */
package com.dream.sports.pluggermodule;

import com.dream.sports.pluggermodule.base.CoreClient;
import com.dream.sports.pluggermodule.config.Config;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ModuleProvider_Factory implements Factory<ModuleProvider> {
  private final Provider<CoreClient> mCoreClientProvider;

  private final Provider<Config> mConfigProvider;

  public ModuleProvider_Factory(Provider<CoreClient> mCoreClientProvider,
      Provider<Config> mConfigProvider) {
    this.mCoreClientProvider = mCoreClientProvider;
    this.mConfigProvider = mConfigProvider;
  }

  @Override
  public ModuleProvider get() {
    return newInstance(mCoreClientProvider.get(), mConfigProvider.get());
  }

  public static ModuleProvider_Factory create(Provider<CoreClient> mCoreClientProvider,
      Provider<Config> mConfigProvider) {
    return new ModuleProvider_Factory(mCoreClientProvider, mConfigProvider);
  }

  public static ModuleProvider newInstance(CoreClient mCoreClient, Config mConfig) {
    return new ModuleProvider(mCoreClient, mConfig);
  }
}
