// Stand-in for React Native's OkHttpClientProvider (written for this project; not React Native's source).
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
    private static OkHttpClientFactory factory;
    private static OkHttpClient client;

    public static synchronized void setOkHttpClientFactory(OkHttpClientFactory clientFactory) {
        factory = clientFactory;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) client = createClient();
        return client;
    }

    public static synchronized OkHttpClient createClient() {
        return factory != null ? factory.createNewNetworkModuleClient() : createClientBuilder().build();
    }

    /**
     * This returns a builder with plain OkHttp defaults. React Native's builder also sets the
     * connect, read and write timeouts to zero and installs its cookie jar container.
     */
    public static OkHttpClient.Builder createClientBuilder() {
        return new OkHttpClient.Builder();
    }
}
