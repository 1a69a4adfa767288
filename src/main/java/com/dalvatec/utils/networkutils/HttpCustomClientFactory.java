/*
 * Builds the OkHttp client that React Native's network module uses. It adds a disk cache, an event
 * listener, an IPv4-first DNS selector and, unless pinning is off, certificate pins for one host.
 * The client is built once in the constructor. createNewNetworkModuleClient returns that client
 * and builds a new one only if it is null.
 */
package com.dalvatec.utils.networkutils;

import android.app.Application;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;

import java.io.File;

import okhttp3.Cache;
import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

public class HttpCustomClientFactory implements OkHttpClientFactory {

    private OkHttpClient client;
    private Cache httpCache;
    String host, certPrefix = "sha256/", pin, backupPin;
    private Object clientLock = new Object();

    public HttpCustomClientFactory(Application application, String host, String pin, String backupPin) {

        this.host = host;
        this.pin = pin;
        this.backupPin = backupPin;
        // 10 * 1024 * 1024 = 10,485,760 bytes, kept in "http_cache" under the app's cache
        // directory.
        httpCache = new Cache(new File(application.getCacheDir(), "http_cache"), (long) (10 * 1024 * 1024));
        this.client = buildClient();
    }

    public OkHttpClient getClient() {

        return client;
    }

    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder =  OkHttpClientProvider.createClientBuilder()
                .cache(httpCache)
                .eventListenerFactory(new OkHttpEventListener.EventListenerFactory())
                .dns(new CorePlaneOkHttpDNSSelector(CorePlaneOkHttpDNSSelector.IPvMode.IPV4_FIRST));

        // A pin of "null" means certificate pinning is disabled
        if (pin.equals("null")) {
            client = builder.build();
            return client;
        } else {
            // Both pins are added for the same host with the "sha256/" prefix, and OkHttp accepts
            // a connection whose certificate chain matches either one.
            return builder
                    .certificatePinner(new CertificatePinner.Builder()
                            .add(host, certPrefix + pin)
                            .add(host, certPrefix + backupPin)
                            .build())
                    .build();
        }
    }

    @Override
    public OkHttpClient createNewNetworkModuleClient() {
        if (client == null)  {
            // The null check is repeated inside the lock so that two threads which both saw null
            // build only one client.
            synchronized (clientLock) {
                if (client == null) {
                    client = buildClient();
                }
            }
        }
        return client;
    }
}
