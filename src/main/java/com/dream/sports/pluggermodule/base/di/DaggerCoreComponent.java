/*
 * Builds the dependency graph for CoreClient from three modules given to the builder, plus a
 * CoreModule it creates itself. initialize wraps each module factory in DoubleCheck.provider, so
 * each binding is made once per component and then served from the cache. The public provide
 * methods only read those providers. inject fills an existing CoreClient from the same cached
 * providers, so clients injected by one component share one Context, Gson, NetworkClient and
 * config provider. The network bindings form a chain from HttpClient to Retrofit to IApi to
 * NetworkClient, and each factory holds the provider created just before it.
 */
package com.dream.sports.pluggermodule.base.di;

import android.content.Context;

import com.dream.sports.pluggermodule.base.CoreClient;
import com.dream.sports.pluggermodule.base.CoreClient_MembersInjector;
import com.dream.sports.pluggermodule.base.DatabaseInjector;
import com.dream.sports.pluggermodule.base.IConfigProvider;
import com.dream.sports.pluggermodule.network.HttpClient;
import com.dream.sports.pluggermodule.network.IApi;
import com.dream.sports.pluggermodule.network.NetworkClient;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@DaggerGenerated
public final class DaggerCoreComponent implements CoreComponent {
  private final DaggerCoreComponent coreComponent = this;

  private Provider<Context> provideContextProvider;

  private Provider<DatabaseInjector> provideDataBaseInjectorProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<NetworkClient> provideNetworkClient$plugger_releaseProvider;

  private Provider<Retrofit> retrofitProvider;

  private Provider<HttpClient> provideHttpClientProvider;

  private Provider<IApi> restInterfaceProvider;

  private Provider<IConfigProvider> provideConfigProvider;

  private Provider<CoreClient> provideCoreClientProvider;

  private DaggerCoreComponent(CoreModule coreModuleParam,
      ServiceModule serviceModuleParam, DatabaseModule databaseModuleParam,
      NetworkModule networkModuleParam) {

    initialize(coreModuleParam, serviceModuleParam, databaseModuleParam, networkModuleParam);

  }

  public static CoreComponent.Builder builder() {
    return new Builder();
  }

  private void initialize(final CoreModule coreModuleParam,
      final ServiceModule serviceModuleParam, final DatabaseModule databaseModuleParam,
      final NetworkModule networkModuleParam) {

    // Order matters here. Each factory captures the provider object it is given at create time, so
    // a provider field must be assigned before any factory that uses it is created; otherwise that
    // factory would hold null.
    this.provideContextProvider = DoubleCheck.provider(ServiceModule_ProvideContextFactory.create(serviceModuleParam));
    this.provideDataBaseInjectorProvider = DoubleCheck.provider(DatabaseModule_ProvideDataBaseInjectorFactory.create(databaseModuleParam));
    this.provideGsonProvider = DoubleCheck.provider(DatabaseModule_ProvideGsonFactory.create(databaseModuleParam));
    // The HttpClient provider is built and stored inside the argument list, so it exists before
    // the Retrofit factory captures it. Moving that assignment below this line would hand the
    // factory a null provider.
    this.retrofitProvider = DoubleCheck.provider(NetworkModule_RetrofitFactory.create(networkModuleParam, this.provideHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideHttpClientFactory.create(networkModuleParam))));
    this.restInterfaceProvider = DoubleCheck.provider(NetworkModule_RestInterfaceFactory.create(networkModuleParam, this.retrofitProvider));
    this.provideNetworkClient$plugger_releaseProvider = DoubleCheck.provider(NetworkModule_ProvideNetworkClient$plugger_releaseFactory.create(networkModuleParam, this.restInterfaceProvider));
    this.provideConfigProvider = DoubleCheck.provider(NetworkModule_ProvideConfigProviderFactory.create(networkModuleParam));
    // This CoreClient comes from CoreModule.provideCoreClient and is cached like the other
    // bindings. Nothing here runs inject on it.
    this.provideCoreClientProvider = DoubleCheck.provider(CoreModule_ProvideCoreClientFactory.create(coreModuleParam));
  }

  @Override
  public void inject(CoreClient client) {
    injectCoreClient(client);
  }

  @Override
  public Context provideContext() {
    return provideContextProvider.get();
  }

  @Override
  public DatabaseInjector provideDataBaseInjector() {
    return provideDataBaseInjectorProvider.get();
  }

  @Override
  public CoreClient provideCoreClient() {
    return provideCoreClientProvider.get();
  }

  @Override
  public NetworkClient provideNetworkClient() {
    return provideNetworkClient$plugger_releaseProvider.get();
  }

  @CanIgnoreReturnValue
  private CoreClient injectCoreClient(CoreClient instance) {
    CoreClient_MembersInjector.injectContext(instance, provideContextProvider.get());
    CoreClient_MembersInjector.injectDatabaseInjector(instance, provideDataBaseInjectorProvider.get());
    CoreClient_MembersInjector.injectGson(instance, provideGsonProvider.get());
    CoreClient_MembersInjector.injectNetworkClient(instance, provideNetworkClient$plugger_releaseProvider.get());
    CoreClient_MembersInjector.injectConfigProvider(instance, provideConfigProvider.get());
    return instance;
  }

  private static final class Builder implements CoreComponent.Builder {
    private ServiceModule serviceModule;

    private DatabaseModule databaseModule;

    private NetworkModule networkModule;

    @Override
    public Builder serviceModule(ServiceModule module) {
      this.serviceModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder databaseModule(DatabaseModule module) {
      this.databaseModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder networkModule(NetworkModule module) {
      this.networkModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public CoreComponent build() {
      // Each of the three modules must have been set, or build throws IllegalStateException naming
      // the missing class. CoreModule needs no setter because a new one is created below.
      Preconditions.checkBuilderRequirement(serviceModule, ServiceModule.class);
      Preconditions.checkBuilderRequirement(databaseModule, DatabaseModule.class);
      Preconditions.checkBuilderRequirement(networkModule, NetworkModule.class);
      return new DaggerCoreComponent(new CoreModule(),  serviceModule, databaseModule, networkModule);
    }
  }
}
