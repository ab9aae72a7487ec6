/*
 * Picks a connectivity monitor based on whether the app holds ACCESS_NETWORK_STATE. With the
 * permission it builds a RegisteredConnectivityMonitor bound to the context and listener; without
 * it, it returns a NoopConnectivityMonitor, which is given no listener.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Default factory for {@link ConnectivityMonitor}.
 */
public class DefaultConnectivityMonitorFactory implements ConnectivityMonitorFactory {
    @Override
    public ConnectivityMonitor create(Context context, ConnectivityMonitor.Listener listener) {
        int res =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        // The permission is checked on each create call, so a grant made later takes effect for
        // monitors built after it.
        boolean isNetworkPermissionGranted = res == PackageManager.PERMISSION_GRANTED;
        Log.isLoggable("ConnectivityMonitor", Log.DEBUG);
        return isNetworkPermissionGranted
                ? new RegisteredConnectivityMonitor(context, listener)
                : new NoopConnectivityMonitor();
    }
}
