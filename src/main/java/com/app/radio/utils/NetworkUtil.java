/*
 * Classifies the active network into one of three int codes using ConnectivityManager.
 */
package com.app.radio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private static final int NOT_CONNECTED = 0;
    private static final int WIFI = 1;
    private static final int MOBILE = 2;

    // 0 when offline, 2 on mobile data, 1 on Wi-Fi or any other connection
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting or is disconnected counts as offline.
        if (info == null || !info.isConnected()) {
            return NOT_CONNECTED;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? MOBILE : WIFI;
    }
}
