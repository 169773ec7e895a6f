/*
 * Static lookups of the app's id, the Wi-Fi MAC address and the active network type, each read
 * from the package name or a system service.
 */
package com.teltetix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {
    /**
     * The app id is simply the package name.
     */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /** The Wi-Fi MAC address, null when unavailable. */
    public static String getMacAddress(Context context) {
        try {
            // Looked up through the application context. Any exception, such as a missing
            // permission, is logged as a warning and yields null.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            Logger.warn("NetworkUtils", "getMacAddress failed: " + e);
            return null;
        }
    }

    /** The active network's type (1 is Wi-Fi), -1 when none. */
    public static int getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // getType returns ConnectivityManager constants, for example TYPE_MOBILE 0 and TYPE_WIFI
        // 1. -1 means no active network or no connectivity service.
        return info == null ? -1 : info.getType();
    }
}
