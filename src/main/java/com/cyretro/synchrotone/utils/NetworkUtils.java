/*
 * Checks connectivity through the platform ConnectivityManager, looking only at the current
 * default network.
 */
package com.cyretro.synchrotone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Whether the active network is connected; false when there is no active network.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is still connecting reports isConnected as false, so it counts as
        // unavailable here.
        return info != null && info.isConnected();
    }
}
