/*
 * Watches connectivity for the analytics SDK: ALYAnalysis.init registers this receiver for
 * connectivity changes, and each change is passed to every registered NetworkListener.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ALYAnalysis.init registers this one shared instance on the application context, so every
 * registered listener hears every change.
 */
public class EventDispatcher extends BroadcastReceiver {
    private static final EventDispatcher sInstance = new EventDispatcher();

    /**
     * Copy-on-write, so onReceive can iterate while other threads register or unregister;
     * addIfAbsent keeps a listener from being told twice.
     */
    private final CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<>();

    public static EventDispatcher getInstance() {
        return sInstance;
    }

    public void register(NetworkListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregister(NetworkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean enabled = info != null && info.isConnected();
        // sim is only true while connected on TYPE_MOBILE: Wi-Fi gives (true, false) and no
        // network gives (false, false).
        boolean sim = enabled && info.getType() == ConnectivityManager.TYPE_MOBILE;
        for (NetworkListener listener : listeners) {
            // Listeners run on the thread of onReceive, which is the main thread for a receiver
            // registered without a Handler.
            listener.onNetworkChanged(enabled, sim);
        }
    }
}
