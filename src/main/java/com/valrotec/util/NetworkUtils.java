/*
 * Answers whether any network is currently connected.
 */
package com.valrotec.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helper.
 */
public class NetworkUtils {

    /**
     * True when the active network is connected, as DeviceUtil.getIpAddress checks it.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }
}
