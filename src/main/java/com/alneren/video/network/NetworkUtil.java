package com.alneren.video.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide connectivity monitor. Listeners get 0 when no network is left and 1 when one is
 * available again; callbacks come on the system's network thread.
 */
public class NetworkUtil {
    public interface NetworkListener {
        void onNetworkStateChanged(int state);
    }

    private static final NetworkUtil instance = new NetworkUtil();
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private ConnectivityManager connectivityManager;
    private int state = 1;

    public static NetworkUtil getInstance() {
        return instance;
    }

    /**
     * Registers for network changes once; later calls are ignored.
     */
    public synchronized void init(Context context) {
        if (connectivityManager != null) return;
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return;
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                update(1);
            }

            @Override
            public void onLost(Network network) {
                update(isConnected() ? 1 : 0);
            }
        });
    }

    public boolean isConnected() {
        if (connectivityManager == null) return true;
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private void update(int newState) {
        if (newState == state) return;
        state = newState;
        for (NetworkListener listener : listeners) {
            listener.onNetworkStateChanged(newState);
        }
    }

    public void addListener(NetworkListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }
}
