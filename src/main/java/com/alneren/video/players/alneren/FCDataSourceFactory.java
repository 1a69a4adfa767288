/*
 * Builds and caches media3 data source factories for four cases: Cronet or OkHttp transport, each
 * with or without caching. getDataSourceFactory picks Cronet only when the protocol is "HTTP3",
 * Play services are available and the player manager reports Cronet ready, otherwise OkHttp, and
 * builds the matching factory on first use. Cached variants pass the bare HTTP factory to the
 * caching manager's wrapWithCache; uncached ones wrap it in DefaultDataSource.Factory. One
 * OkHttpClient and one user agent string are created lazily and reused by every OkHttp factory.
 */
package com.alneren.video.players.alneren;

import android.content.Context;

import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;

import com.alneren.video.FCVideoPlayerManager;
import com.alneren.video.network.FCInterceptor;
import com.alneren.video.players.alneren.network.cache.VideoCachingManager;
import com.dalvatec.utils.networkutils.CorePlaneOkHttpDNSSelector;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class FCDataSourceFactory {
    private DataSource.Factory cronetCachedFactory = null;
    private DataSource.Factory okHttpCachedFactory = null;
    private DataSource.Factory cronetFactory = null;
    private DataSource.Factory okHttpFactory = null;
    private OkHttpClient okHttpClient;
    private String userAgent = null;

    private DataSource.Factory createCronetDataSourceFactory(Context context, final Map headers) {
        HttpDataSource.Factory cronetHttpDataSourceFactory = createCronetHttpFactory(context, headers);
        return new DefaultDataSource.Factory(context, cronetHttpDataSourceFactory);
    }

    private HttpDataSource.Factory createCronetHttpFactory(Context context, final Map headers) {
        // Each call creates a new work-stealing executor and a new wrapper factory, whose
        // constructor clears the cookies shared by Cronet sources.
        FCCronetDataSource.CronetWrapperFactory dataSourceFactory  = new FCCronetDataSource.CronetWrapperFactory(
                FCVideoPlayerManager.getInstance().getCronetEngine(), Executors.newWorkStealingPool())
                .setUserAgent(getUserAgent(context));
        if (headers != null)
            dataSourceFactory.setDefaultRequestProperties(headers);

        // Both timeouts are 30,000 ms; setCrossProtocolRedirects here turns on Set-Cookie handling
        // in the Cronet factory.
        dataSourceFactory.setCrossProtocolRedirects(true)
                .setResetTimeoutOnRedirects(true).setReadTimeoutMs(30 * 1000)
                .setConnectTimeoutMs(30 * 1000);
        return dataSourceFactory;
    }
    private DataSource.Factory createOkHttpDataSourceFactory(Context context, final Map headers) {
        HttpDataSource.Factory httpDataSourceFactory = createOkHttpHttpFactory(context, headers);
        // DefaultDataSource.Factory hands http and https URIs to the given factory and serves
        // local schemes such as file, asset and content itself.
        return new DefaultDataSource.Factory(context, httpDataSourceFactory);
    }

    private HttpDataSource.Factory createOkHttpHttpFactory(Context context, final Map headers) {
        OkHttpDataSource.Factory dataSourceFactory = new OkHttpDataSource.Factory(getOkHttpClient())
                .setUserAgent(getUserAgent(context));
        if (headers != null)
            dataSourceFactory.setDefaultRequestProperties(headers);
        return dataSourceFactory;
    }

    private OkHttpClient getOkHttpClient() {
        // Built once and shared, so its cookie jar and connection pool span all OkHttp factories
        // from this object.
        if (okHttpClient == null) {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            final CorePlaneOkHttpDNSSelector dns = new CorePlaneOkHttpDNSSelector(CorePlaneOkHttpDNSSelector.IPvMode.IPV4_FIRST);
            // Keeps cookies in memory per host
            builder.cookieJar(new CookieJar() {
                private final Map cookies = Collections.synchronizedMap(new HashMap());

                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                    // Replaces the host's whole list, so cookies from an earlier response to that
                    // host are dropped rather than merged.
                    cookies.put(url.host(), list);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookieList = (List) cookies.get(url.host());
                    // Returns a new empty list for unknown hosts, so OkHttp never receives null.
                    return cookieList == null ? new ArrayList<Cookie>() : cookieList;
                }
            });
            builder.dns(dns);
            // OkHttp needs HTTP/1.1 in this list; HTTP/2 is used where the server negotiates it.
            List<Protocol> protocolList = new ArrayList<>();
            protocolList.add(Protocol.HTTP_1_1);
            protocolList.add(Protocol.HTTP_2);
            builder.protocols(protocolList);

            // Keeps up to 5 idle connections, each evicted after 1 minute idle.
            ConnectionPool pool = new ConnectionPool(5, 1, TimeUnit.MINUTES);
            builder.connectionPool(pool);
            builder.addInterceptor(new FCInterceptor());
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    private String getUserAgent(Context context) {
        // Computed once from the first context; Util.getUserAgent combines the given name with the
        // app version and Android release.
        if (userAgent == null)
            userAgent = Util.getUserAgent(context, "ReactNativeVideo");
        return userAgent;
    }

    private boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                context) == ConnectionResult.SUCCESS;
    }

    private boolean isHttp3Enabled(final String protocol, final Context context) {
        return "HTTP3".equals(protocol)
                && isPlayServicesAvailable(context)
                && FCVideoPlayerManager.getInstance().isCronetReady();
    }

    public DataSource.Factory getDataSourceFactory(
            final Context context,
            final boolean enableCache,
            final String protocol,
            final Map requestProperties) {
        final VideoCachingManager videoCachingManager = FCVideoPlayerManager.getInstance().getCachingManager();

        // "HTTP3" (case-sensitive) with Play services and Cronet ready uses Cronet; "HTTP3"
        // without Play services, null or any other string uses OkHttp.
        if (isHttp3Enabled(protocol, context)) {
            // Each slot is filled on its first request and then reused, so requestProperties and
            // context from later calls never reach an existing factory.
            if (enableCache && cronetCachedFactory == null) {
                cronetCachedFactory = videoCachingManager.wrapWithCache(
                        createCronetHttpFactory(context, requestProperties));
            } else if (!enableCache && cronetFactory == null){
                cronetFactory = createCronetDataSourceFactory(context, requestProperties);
            }
            return enableCache ? cronetCachedFactory : cronetFactory;
        } else {
            if (okHttpCachedFactory == null && enableCache) {
                okHttpCachedFactory = videoCachingManager.wrapWithCache(
                        createOkHttpDataSourceFactory(context, requestProperties));
            } else if (!enableCache && okHttpFactory == null){
                okHttpFactory = createOkHttpDataSourceFactory(context, requestProperties);
            }
            return enableCache ? okHttpCachedFactory : okHttpFactory;
        }
    }

}
