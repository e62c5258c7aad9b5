/*
 * Maps the active network to one of three labels, "wifi", "mobile" or "not connected", from
 * ConnectivityManager's active network type.
 */
package com.galbevia.celeb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names the current network, read as AppActivity.connReceiver reads it.
 */
public class NetworkUtil {

    public static String getConnectivityState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return "wifi";
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return "mobile";
        }
        // Also returned when a network is active but is neither Wi-Fi nor mobile, such as
        // Ethernet.
        return "not connected";
    }
}
