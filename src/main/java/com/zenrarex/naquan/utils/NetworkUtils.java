/*
 * Reads the system's active network and maps it to one of three int codes, so callers need not
 * handle NetworkInfo themselves.
 */
package com.zenrarex.naquan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the current connection type.
 */
public class NetworkUtils {
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;

    /**
     * NETWORK_WIFI or NETWORK_MOBILE for a connected network of that type, otherwise
     * NETWORK_NONE.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network (null) or one that is not yet connected falls through to NETWORK_NONE.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            }
        }
        // Also reached for connected networks of other types, such as TYPE_ETHERNET.
        return NETWORK_NONE;
    }
}
