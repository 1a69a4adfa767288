package com.velnodex.admanagement;

import com.velnodex.admanagement.net.ProxyResponseHandler;
import com.velnodex.admanagement.net.ProxyServer;
import com.velnodex.admanagement.util.YoLog;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Factory class to create a playback session suitable for use with local proxy.
 * 
 */
public final class SessionFactory {
    /**
     * Single factory. create refuses a second session while this is set, and only shutdown()
     * clears it.
     */
    private static SessionFactory mFactory;

    private final ProxyServer mProxyServer;
    private final Session.PlaybackMode mMode;
    private final String mPlayerUrl;

    /**
     * Create a playback session suitable for use with local proxy for the supplied manifest and asynchronously return it.
     * 
     * @param url
     *            Url for manifest.
     * @param mode
     *            Live or DvrLive.
     * @param props
     *            Session properties to use.
     * @param callback
     *            Callback to which a valid and initialised {@link Session} is returned, refer
     *            {@link Session#getSessionResult()}.
     * @return Url for the playback/player (not original url).
     */
    public static String create(final String url, final Session.PlaybackMode mode, Session.SessionProperties props, final EventListener<Session> callback) {
        // One session per SessionFactory
        if (callback != null && mFactory == null) {
            // Only LIVE and DVRLIVE are supported. Any other mode logs an error and returns null
            // without calling back.
            if (mode == Session.PlaybackMode.LIVE || mode == Session.PlaybackMode.DVRLIVE) {
                // validate URL to confirm it is valid syntactically
                try {
                    URL myUrl = new URL(url);
                    // toURI rejects some strings that URL accepts.
                    myUrl.toURI();
                } catch (URISyntaxException | MalformedURLException except) {
                    YoLog.e(Constant.getLogTag(), "******* Malformed URL exception:" + except.getMessage());

                    // A malformed URL is reported through a SessionLive with FAILED and -3 in
                    // either mode. The callback runs synchronously before null is returned.
                    Session fail = new SessionLive(props, null, null);
                    fail.setState(Session.SessionResult.FAILED);
                    fail.setResultCode(-3);
                    callback.handle(new Event<>(fail));
                    return null;
                }

                final Session.SessionProperties sessionProps = new Session.SessionProperties(props);
                final ProxyResponseHandler handler = new ProxyResponseHandler();
                final ProxyServer proxyServer = ProxyServer.create(null, handler,
                    sessionProps.getProxyUserAgent(),
                    sessionProps.getConnectTimeout(),
                    sessionProps.getRequestTimeout());
                // If no proxy could be created, null is returned without a callback, and mFactory
                // stays null so a later create can try again.
                if (proxyServer != null) {
                    mFactory = new SessionFactory(url, proxyServer, mode);

                    // Each proxy event builds a session from the playlist the handler captured,
                    // passing the proxy's status.
                    proxyServer.addListener(event -> {
                        int status = event.getPayload();
                        if (mode == Session.PlaybackMode.LIVE) {
                            SessionLive.createFromProxy(callback, sessionProps, handler.getPlaylistDetails(), status);
                        } else {
                            if (mode == Session.PlaybackMode.DVRLIVE) {
                                SessionDVRLive.createFromProxy(callback, sessionProps, handler.getPlaylistDetails(), status);
                            }
                        }
                        // Without keep-alive, the proxy stops after the first event, but mFactory
                        // stays set until shutdown().
                        if (!sessionProps.getKeepProxyAlive()) {
                            proxyServer.shutdown();
                        }
                    });

                    // Returns the proxy URL, not the original.
                    return mFactory.getPlayerUrl();
                }
            } else {
                YoLog.e(Constant.getLogTag(), mode + " session cannot be created by SessionFactory");
            }
        }

        return null;
    }

    /**
     * Shutdown SessionFactory and any associated proxy (regardless of setting of SessionFactory.SessionProperties.mKeepProxyAlive)
     */
    public static void shutdown() {
        if (mFactory != null) {
            YoLog.d(2, Constant.getLogTag(), "Shutting down SessionFactory");

            if (mFactory.mProxyServer != null) {
                mFactory.mProxyServer.shutdown();
            }

            YoLog.trace("sessionFactoryShutdown");
            mFactory = null;
        }
    }

    private SessionFactory(String url, ProxyServer proxyServer, Session.PlaybackMode mode) {
        mPlayerUrl = url;
        mProxyServer = proxyServer;
        mMode = mode;

        YoLog.trace("sessionFactoryCreate");
        YoLog.d(2, Constant.getLogTag(), "SessionFactory constructed (proxy is listening on port " + proxyServer.getPort() + ")");
    }

    private String getPlayerUrl() {
        // This is the special localhost url which the ProxyServer is TCP listening on.
        return (mProxyServer != null) ? "http://localhost:" + mProxyServer.getPort() + "/" + mPlayerUrl : "";
    }
}
