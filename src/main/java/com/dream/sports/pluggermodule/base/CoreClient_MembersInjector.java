/*
 * Copies five dependencies into the matching fields of a CoreClient that already exists: context,
 * database injector, Gson, network client and config provider. The constructor and create store
 * one Provider per field. injectMembers asks each Provider for a value in that order and passes it
 * to that field's static inject method. The static methods write the field directly, so a
 * component can call them one at a time with its own providers, without building this injector.
 */
package com.dream.sports.pluggermodule.base;

import android.content.Context;

import com.dream.sports.pluggermodule.network.NetworkClient;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class CoreClient_MembersInjector implements MembersInjector<CoreClient> {
  private final Provider<Context> contextProvider;

  private final Provider<DatabaseInjector> databaseInjectorProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<NetworkClient> networkClientProvider;

  private final Provider<IConfigProvider> configProvider;

  public CoreClient_MembersInjector(Provider<Context> contextProvider,
      Provider<DatabaseInjector> databaseInjectorProvider, Provider<Gson> gsonProvider,
      Provider<NetworkClient> networkClientProvider, Provider<IConfigProvider> configProvider) {
    this.contextProvider = contextProvider;
    this.databaseInjectorProvider = databaseInjectorProvider;
    this.gsonProvider = gsonProvider;
    this.networkClientProvider = networkClientProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<CoreClient> create(Provider<Context> contextProvider,
      Provider<DatabaseInjector> databaseInjectorProvider, Provider<Gson> gsonProvider,
      Provider<NetworkClient> networkClientProvider, Provider<IConfigProvider> configProvider) {
    return new CoreClient_MembersInjector(contextProvider, databaseInjectorProvider, gsonProvider, networkClientProvider, configProvider);
  }

  @Override
  public void injectMembers(CoreClient instance) {
    // Each get() runs when this method is called. Whether two CoreClients share a Gson or a
    // network client therefore depends on the Provider passed in: a DoubleCheck provider returns
    // the same object each time, while a bare factory may not.
    injectContext(instance, contextProvider.get());
    injectDatabaseInjector(instance, databaseInjectorProvider.get());
    injectGson(instance, gsonProvider.get());
    injectNetworkClient(instance, networkClientProvider.get());
    injectConfigProvider(instance, configProvider.get());
  }

  @InjectedFieldSignature("com.dream.sports.pluggermodule.base.CoreClient.context")
  public static void injectContext(CoreClient instance, Context context) {
    instance.context = context;
  }

  @InjectedFieldSignature("com.dream.sports.pluggermodule.base.CoreClient.databaseInjector")
  public static void injectDatabaseInjector(CoreClient instance,
      DatabaseInjector databaseInjector) {
    instance.databaseInjector = databaseInjector;
  }

  @InjectedFieldSignature("com.dream.sports.pluggermodule.base.CoreClient.gson")
  public static void injectGson(CoreClient instance, Gson gson) {
    instance.gson = gson;
  }

  @InjectedFieldSignature("com.dream.sports.pluggermodule.base.CoreClient.networkClient")
  public static void injectNetworkClient(CoreClient instance, NetworkClient networkClient) {
    instance.networkClient = networkClient;
  }

  @InjectedFieldSignature("com.dream.sports.pluggermodule.base.CoreClient.configProvider")
  public static void injectConfigProvider(CoreClient instance, IConfigProvider configProvider) {
    instance.configProvider = configProvider;
  }
}
