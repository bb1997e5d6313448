/*
 * Picks a connectivity monitor by permission. A result of 0 (PERMISSION_GRANTED) for
 * ACCESS_NETWORK_STATE yields a monitor that listens for network changes; otherwise the monitor
 * ignores every lifecycle call.
 */
package manager;

import com.bumptech.glide.manager.ConnectivityMonitor;

import android.content.Context;

public class ConnectivityMonitorFactory {
    public ConnectivityMonitorFactory() {
    }

    public ConnectivityMonitor build(Context context, ConnectivityMonitor.ConnectivityListener listener) {
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0) {
            return new NetworkConnectivityMonitor(context, listener);
        }
        return new NoOpConnectivityMonitor();
    }
}
