package com.extensions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DownloadChecker {
    /** True with a connected network: type 0 takes any connection, other types want Wi-Fi. */
    public static boolean check(Context context, int type) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected()
                && (type == 0 || network.getType() == ConnectivityManager.TYPE_WIFI);
    }
}
