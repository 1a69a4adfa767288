// Stand-in for React Native's OkHttpClientFactory (written for this project; not React Native's source).
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public interface OkHttpClientFactory {
    OkHttpClient createNewNetworkModuleClient();
}
