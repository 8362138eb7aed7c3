/*
 * Answers connectivity questions from the active network, using the Context saved by
 * AppInitHelper, so AppInitHelper.init must run first.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态，使用 AppInitHelper.init 保存的 Context
 */
public class NetworkUtil {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) AppInitHelper.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * No active network (null) counts as unavailable, and isNetworkAvailable only forwards here.
     */
    public static boolean isAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isAvailable();
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveNetworkInfo();
        // Only a connected network of type Wi-Fi counts, so a mobile connection gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
