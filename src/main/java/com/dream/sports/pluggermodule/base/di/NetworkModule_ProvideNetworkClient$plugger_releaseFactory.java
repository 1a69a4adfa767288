/*
 * Produces the NetworkClient from NetworkModule and hands the module a Lazy IApi rather than the
 * IApi itself. The IApi, and with it the Retrofit and HttpClient behind it, is requested only when
 * the module calls get() on that Lazy.
 */
package com.dream.sports.pluggermodule.base.di;

import com.dream.sports.pluggermodule.network.IApi;
import com.dream.sports.pluggermodule.network.NetworkClient;

import dagger.Lazy;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class NetworkModule_ProvideNetworkClient$plugger_releaseFactory implements Factory<NetworkClient> {
  private final NetworkModule module;

  private final Provider<IApi> httpInterfaceProvider;

  public NetworkModule_ProvideNetworkClient$plugger_releaseFactory(NetworkModule module,
      Provider<IApi> httpInterfaceProvider) {
    this.module = module;
    this.httpInterfaceProvider = httpInterfaceProvider;
  }

  @Override
  public NetworkClient get() {
    // DoubleCheck.lazy computes the IApi on the first get() of the Lazy and returns that same
    // object afterwards. Each call to this factory's get() makes a new Lazy.
    return provideNetworkClient$plugger_release(module, DoubleCheck.lazy(httpInterfaceProvider));
  }

  public static NetworkModule_ProvideNetworkClient$plugger_releaseFactory create(NetworkModule module,
      Provider<IApi> httpInterfaceProvider) {
    return new NetworkModule_ProvideNetworkClient$plugger_releaseFactory(module, httpInterfaceProvider);
  }

  public static NetworkClient provideNetworkClient$plugger_release(NetworkModule instance,
      Lazy<IApi> httpInterface) {
    return Preconditions.checkNotNullFromProvides(instance.provideNetworkClient$plugger_release(httpInterface));
  }
}
