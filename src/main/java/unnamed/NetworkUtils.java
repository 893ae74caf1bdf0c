/*
 * Asks ConnectivityManager on every call, with no caching, so the answer reflects the moment of
 * the call. The three query names give the same result.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.my.app.MainApplication;

/**
 * Whether the device has a connected network, from ConnectivityManager.
 */
public class NetworkUtils {
    public static volatile NetworkUtils instance;

    public static NetworkUtils getInstance() {
        if (instance == null) {
            synchronized (NetworkUtils.class) {
                if (instance == null) {
                    instance = new NetworkUtils();
                }
            }
        }
        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) MainApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is still connecting, gives false. Reading it needs the
        // ACCESS_NETWORK_STATE permission.
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable() {
        return isConnected();
    }

    public boolean isNetworkConnected() {
        return isConnected();
    }
}
