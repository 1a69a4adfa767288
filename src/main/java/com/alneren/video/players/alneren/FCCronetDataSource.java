/*
 * Wraps an HttpDataSource and forwards every call to it, adding cookie sharing between instances
 * and response reporting. When a caller reads response headers that carry Set-Cookie, the values
 * are stored in a static map and the URL, headers, status code and X-ERROR-Type go to
 * ResponseHeadersUtil; each data source constructed afterwards sends the stored cookies as a
 * Cookie header. CronetWrapperFactory builds the Cronet source, clears the stored cookies when a
 * factory is created and wraps every source it creates.
 */
package com.alneren.video.players.alneren;

import android.net.Uri;

import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.datasource.cronet.CronetDataSource;

import com.alneren.video.FCVideoPlayerManager;
import com.alneren.video.network.ResponseHeadersUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.chromium.net.CronetEngine;

public class FCCronetDataSource implements HttpDataSource {

    private HttpDataSource upstream;
    /**
     * Shared by all instances and threads, and every access here locks on the map itself; its
     * Set-Cookie entry holds the latest list of values seen by getResponseHeaders.
     */
    private static final HashMap cookieHeaders = new HashMap();

    protected FCCronetDataSource(HttpDataSource upstream) {
        // upstream must be set first, since setRequestProperty forwards to it.
        this.upstream = upstream;
        setRequestProperty("referer","https://streamhub.example/");
        synchronized (cookieHeaders) {
            // Cookies stored by an earlier source apply only to sources built after they were
            // stored; a source's own later Set-Cookie responses do not update its header.
            if(cookieHeaders.containsKey("Set-Cookie")) {
                String cookies = joinCookies((List) cookieHeaders.get("Set-Cookie"));
                setRequestProperty("Cookie", cookies);
                log5(2,"setResponseHeaders", "Cookie: <redacted>");
            }
        }
    }

    static HashMap getSharedHeaders() {
        return cookieHeaders;
    }


    private String joinCookies(List cookies) {
        // Returns null when there are no cookies. Otherwise the name=value part of each value
        // is joined with "; ".
        if (cookies == null || cookies.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (Object cookie : cookies) {
            String s = String.valueOf(cookie);
            // For values "a=1; Path=/" and "b=2" the result is "a=1; b=2": attributes after the
            // first semicolon are dropped.
            int semi = s.indexOf(';');
            if (sb.length() > 0) sb.append("; ");
            sb.append((semi >= 0 ? s.substring(0, semi) : s).trim());
        }
        return sb.toString();
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }

    @Override
    public void setRequestProperty(String name, String value) {
        upstream.setRequestProperty(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        upstream.clearRequestProperty(name);
    }

    @Override
    public void clearAllRequestProperties() {
        upstream.clearAllRequestProperties();
    }

    @Override
    public void close() throws HttpDataSourceException {
        upstream.close();
    }

    @Override
    public Map getResponseHeaders() {
        // Without a URI or a Set-Cookie header, headers pass through with no side effects;
        // otherwise each call stores the cookies and pushes a report again.
        if (upstream.getUri() == null || upstream.getResponseHeaders() == null || upstream.getResponseHeaders().get("Set-Cookie") == null)
            return upstream.getResponseHeaders();
        log5(2,"getResponseHeaders", "Uri " + upstream.getUri().toString() + " Cookie: <redacted>");
        // Remembers the cookies for data sources created later
        synchronized (cookieHeaders) {
            cookieHeaders.put("Set-Cookie", upstream.getResponseHeaders().get("Set-Cookie"));
        }
        final String url = upstream.getUri().toString();
        final String headers = upstream.getResponseHeaders().toString();
        final List xErrorTypes = (List) upstream.getResponseHeaders().get("X-ERROR-Type");
        // The list's toString is sent, so one value v reports as "[v]", unlike the bare header
        // value FCInterceptor sends.
        final String xErrorType = xErrorTypes != null ? xErrorTypes.toString() : "NA";
        ResponseHeadersUtil.Companion.push(url, headers, upstream.getResponseCode(), xErrorType);
        return upstream.getResponseHeaders();
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public int getResponseCode() {
        return upstream.getResponseCode();
    }

    void log5(int logLevel, String method, String msg) {
        FCVideoPlayerManager.getInstance().getLogger().log(logLevel, "FCCronetDataSource", method + " / " + msg);
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        return upstream.open(dataSpec);
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws HttpDataSourceException {
        return upstream.read(bytes, offset, length);
    }

    public static final class CronetWrapperFactory implements Factory {

        CronetDataSource.Factory delegate;

        /**
         * Constructs a CronetWrapperFactory and clears the shared cookie headers.
         *
         * @param cronetEngine            Cronet engine to handle requests
         * @param executor                Executor passed to the Cronet data source factory
         */
        public CronetWrapperFactory(CronetEngine cronetEngine, Executor executor) {
            // Drops cookies stored through earlier factories, so sources from this one start with
            // no stored cookies until a response stores new ones.
            synchronized (getSharedHeaders()) {
                getSharedHeaders().clear();
            }
            delegate = new CronetDataSource.Factory(cronetEngine, executor);
        }

        public CronetWrapperFactory setConnectTimeoutMs(int timeoutMs) {
            delegate.setConnectionTimeoutMs(timeoutMs);
            return this;
        }

        public CronetWrapperFactory setDefaultRequestProperties(Map properties) {
            delegate.setDefaultRequestProperties(properties);
            return this;
        }

        /**
         * Sets the delegate's handling of Set-Cookie requests; redirect settings are left as they
         * are.
         */
        public CronetWrapperFactory setCrossProtocolRedirects(boolean enabled) {
            delegate.setHandleSetCookieRequests(enabled);
            return this;
        }

        public CronetWrapperFactory setReadTimeoutMs(int timeoutMs) {
            delegate.setReadTimeoutMs(timeoutMs);
            return this;
        }

        public CronetWrapperFactory setResetTimeoutOnRedirects(boolean enabled) {
            delegate.setResetTimeoutOnRedirects(enabled);
            return this;
        }

        public CronetWrapperFactory setUserAgent(String userAgent) {
            delegate.setUserAgent(userAgent);
            return this;
        }

        @Override
        public HttpDataSource createDataSource() {
            // Each call builds a fresh Cronet source and wraps it, so its constructor reads the
            // cookies stored at this moment.
            return new FCCronetDataSource(delegate.createDataSource());
        }
    }
}
