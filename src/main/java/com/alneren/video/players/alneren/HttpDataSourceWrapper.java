/*
 * Decorates a media HttpDataSource so that session cookies and response headers are seen by the
 * app. Every playback call is forwarded unchanged to the wrapped source. A class-wide cookie store
 * links instances: reading response headers saves the Set-Cookie list, and each new wrapper sends
 * the first cookie back as a Cookie request property. The Cronet factory clears that store when it
 * is built, so cookies do not carry over between factories. Header reads also push the URI,
 * headers, status code and X-ERROR-Type values to ResponseHeadersUtil.
 */
package com.alneren.video.players.alneren;

import android.net.Uri;

import com.alneren.video.network.ResponseHeadersUtil;
import com.google.android.exoplayer2.ext.cronet.CronetDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.chromium.net.CronetEngine;

/**
 * Wraps an {@link HttpDataSource}, carrying the last received Set-Cookie value over to new
 * instances and reporting response headers.
 */
public class HttpDataSourceWrapper implements HttpDataSource {

    /**
     * Builds Cronet data sources wrapped in this class, so every source it creates takes part in
     * cookie carry-over. The setters forward to the inner Cronet factory and return this factory
     * for chaining.
     */
    public static final class CronetWrapperFactory implements Factory {
        CronetDataSource.Factory factory;

        public CronetWrapperFactory(CronetEngine cronetEngine, Executor executor) {
            // The store is static and shared by all wrappers, so it is locked like every other
            // access to it.
            synchronized (cookieStore) {
                cookieStore.clear();
            }
            factory = new CronetDataSource.Factory(cronetEngine, executor);
        }

        @Override
        public HttpDataSource createDataSource() {
            return new HttpDataSourceWrapper(factory.createDataSource());
        }

        public CronetWrapperFactory setHandleSetCookieRequests(boolean handleSetCookieRequests) {
            factory.setHandleSetCookieRequests(handleSetCookieRequests);
            return this;
        }

        @Override
        public CronetWrapperFactory setDefaultRequestProperties(
                Map<String, String> defaultRequestProperties) {
            factory.setDefaultRequestProperties(defaultRequestProperties);
            return this;
        }

        public CronetWrapperFactory setResetTimeoutOnRedirects(boolean resetTimeoutOnRedirects) {
            factory.setResetTimeoutOnRedirects(resetTimeoutOnRedirects);
            return this;
        }

        public CronetWrapperFactory setReadTimeoutMs(int readTimeoutMs) {
            factory.setReadTimeoutMs(readTimeoutMs);
            return this;
        }

        public CronetWrapperFactory setConnectionTimeoutMs(int connectionTimeoutMs) {
            factory.setConnectionTimeoutMs(connectionTimeoutMs);
            return this;
        }

        public CronetWrapperFactory setUserAgent(String userAgent) {
            factory.setUserAgent(userAgent);
            return this;
        }

    }

    private HttpDataSource httpDataSource;
    /**
     * Holds at most the "Set-Cookie" key, mapped to the most recent list of that header. Guarded
     * by synchronizing on the map itself.
     */
    private static final HashMap<String, List<String>> cookieStore = new HashMap<>();// response header

    protected HttpDataSourceWrapper(HttpDataSource httpDataSource) {
        // Must be assigned before the cookie step below, because setRequestProperty forwards to
        // this field.
        this.httpDataSource = httpDataSource;
        synchronized (cookieStore) {
            if (cookieStore.containsKey("Set-Cookie") && cookieStore.get("Set-Cookie").size() > 0){
                // Only the first saved cookie is sent, cut at its first ';' so that attributes are
                // dropped. For example, "sid=42; Path=/; HttpOnly" becomes "sid=42".
                setRequestProperty("Cookie", cookieStore.get("Set-Cookie").get(0).split(";")[0]);
            }
        }
    }

    // TransferListener
    @Override
    public void addTransferListener(TransferListener transferListener) {
        httpDataSource.addTransferListener(transferListener);
    }

    // DataSource
    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        return httpDataSource.open(dataSpec);
    }

    @Override
    public Uri getUri() {
        return httpDataSource.getUri();
    }

    @Override
    public void close() throws HttpDataSourceException {
        httpDataSource.close();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
        return httpDataSource.read(buffer, offset, length);
    }

    // HttpDataSource
    @Override
    public void setRequestProperty(String name, String value) {
        httpDataSource.setRequestProperty(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        httpDataSource.clearRequestProperty(name);
    }

    @Override
    public void clearAllRequestProperties() {
        httpDataSource.clearAllRequestProperties();
    }

    /**
     * Returns the status code associated with the response.
     *
     * @return The status code or {@code -1} if not available.
     */
    @Override
    public int getResponseCode() {
        return httpDataSource.getResponseCode();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // Each call replaces the saved Set-Cookie list and pushes a report, so the report repeats
        // every time headers are read.
        if (httpDataSource.getResponseHeaders().containsKey("Set-Cookie")) {
            synchronized (cookieStore) {
                cookieStore.put("Set-Cookie", httpDataSource.getResponseHeaders().get("Set-Cookie"));
            }
        }
        List<String> xErrorTypes = httpDataSource.getResponseHeaders().get("X-ERROR-Type");
        // The X-ERROR-Type list is reported in its toString form, or as "NA" when the header is
        // absent.
        ResponseHeadersUtil.Companion.push(httpDataSource.getUri().toString(), httpDataSource.getResponseHeaders().toString(), httpDataSource.getResponseCode(), xErrorTypes != null ? xErrorTypes.toString() : "NA");
        return httpDataSource.getResponseHeaders();
    }

}
