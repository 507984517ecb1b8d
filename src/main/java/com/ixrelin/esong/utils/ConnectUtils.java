/*
 * Lazily created singleton that reports whether the device appears to have a network, by combining
 * the per-type mobile and Wi-Fi NetworkInfo with the active network.
 */
package com.ixrelin.esong.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectUtils {

    private static ConnectUtils instance;

    private ConnectUtils() {
    }

    public static ConnectUtils getInstance() {
        if (instance == null) {
            synchronized (ConnectUtils.class) {
                if (instance == null) {
                    instance = new ConnectUtils();
                }
            }
        }
        return instance;
    }

    public boolean isConnected(Context context) {
        // Starts as true, so if querying ConnectivityManager throws, the exception is logged and
        // the method still reports connected.
        boolean isNetWorkValid = true;
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            boolean isMobileConnected = false;
            // isConnectedOrConnecting also counts a network that is still connecting as connected.
            if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
                isMobileConnected = true;
            }

            boolean isWifiConnected = false;
            if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
                isWifiConnected = true;
            }

            boolean isActiveNetworkInfoNull = false;
            if (conn.getActiveNetworkInfo() == null) {
                isActiveNetworkInfoNull = true;
            }

            // Example: on a device without mobile support, mobileInfo is null, so the check below
            // cannot pass and true is returned even with Wi-Fi off and no active network.
            isNetWorkValid = true;
            // 只有在移动网络和 WIFI 信息都存在且都未连接、并且没有活动网络时才判定为无网络
            if (wifiInfo != null && !isWifiConnected && mobileInfo != null && !isMobileConnected
                    && isActiveNetworkInfoNull) {
                isNetWorkValid = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetWorkValid;
    }
}
