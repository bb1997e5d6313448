/*
 * Reports network connectivity changes to a listener while started. onStart records the current
 * state and then registers a receiver for connectivity change broadcasts; onStop unregisters it.
 * The receiver calls the listener only when the shared connected flag actually flips, and that
 * field holds the last known state between broadcasts.
 */
package manager;

import com.bumptech.glide.manager.ConnectivityMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectivityMonitor implements ConnectivityMonitor {
    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that leaves the state unchanged, such as connected to connected, reaches
            // no listener.
            boolean wasConnected = NetworkConnectivityMonitor.this.connected;
            NetworkConnectivityMonitor.this.connected = NetworkConnectivityMonitor.this.isNetworkConnected(context);
            if (wasConnected != NetworkConnectivityMonitor.this.connected) {
                NetworkConnectivityMonitor.this.listener.onConnectivityChanged(NetworkConnectivityMonitor.this.connected);
            }
        }
    };
    public final Context context;
    public boolean connected;
    public final ConnectivityMonitor.ConnectivityListener listener;
    public boolean registered;

    public NetworkConnectivityMonitor(Context context, ConnectivityMonitor.ConnectivityListener listener) {
        // Only the application context is kept, so the monitor does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public final boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public final void register() {
        if (!this.registered) {
            // Reading the state before registering sets the baseline for the first broadcast; the
            // registered flag makes repeated onStart calls register just once.
            this.connected = isNetworkConnected(this.context);
            this.context.registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            this.registered = true;
        }
    }

    public final void unregister() {
        // The guard stops onStop without a prior onStart from unregistering a receiver that was
        // never registered.
        if (this.registered) {
            this.context.unregisterReceiver(this.connectivityReceiver);
            this.registered = false;
        }
    }

    @Override
    public void onStart() {
        register();
    }

    @Override
    public void onStop() {
        unregister();
    }

    @Override
    public void onDestroy() {
    }
}
