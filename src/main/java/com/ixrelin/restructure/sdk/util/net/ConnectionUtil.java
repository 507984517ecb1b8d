/*
 * Reads the device's network and location state and parses query-style parameter strings. The
 * connectivity checks each take NetworkInfo from ConnectivityManager and turn it into a boolean, a
 * NetworkType code or a short label. The location helpers read the system setting or the
 * providers, or try to send the user to the settings screen. No method keeps state, and most catch
 * exceptions and return a default instead of throwing.
 */
package com.ixrelin.restructure.sdk.util.net;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URLDecoder;
import java.util.HashMap;

public class ConnectionUtil {

    /**
     * 判断系统网络环境的连接状态
     */
    public static boolean isConnected(Context context) {
        // A null context, a missing ConnectivityManager or no active network all end in false.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            if (networkInfo != null) {
                // Only mobile and Wi-Fi count: the active type picks which per-type NetworkInfo
                // must also report CONNECTED, and only then is availability returned. Any other
                // type falls through to false.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
                        return networkInfo.isAvailable();
                    }
                } else if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                    if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                        return networkInfo.isAvailable();
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取活动网络的类型，若为WIFI则返回WIFI，若为MOBILE则根据getExtraInfo进一步区分，
     * getExtraInfo为null时返回UNKNOW
     */
    public static int getNetworkType(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            // No active network, or one in any state other than CONNECTED, such as CONNECTING,
            // gives UNAVAILABLE.
            if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                return NetworkType.UNAVAILABLE;
            }
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.WIFI;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                // Mobile connections are told apart by their extra-info string, compared ignoring
                // case. "CMWAP" gives CMWAP, "ctwap" gives CTWAP, any other non-null text gives
                // NET, and null gives UNKNOW.
                String extrInfo = networkInfo.getExtraInfo();
                if (extrInfo == null) {
                    return NetworkType.UNKNOW;
                } else if (extrInfo.equalsIgnoreCase("cmwap")) {
                    return NetworkType.CMWAP;
                } else if (extrInfo.equalsIgnoreCase("ctwap")) {
                    return NetworkType.CTWAP;
                } else {
                    return NetworkType.NET;
                }
            }
            // Connected networks that are neither Wi-Fi nor mobile end up here as UNKNOW.
            return NetworkType.UNKNOW;
        }
        return NetworkType.UNAVAILABLE;
    }

    /**
     * Returns "wifi", or "2g", "3g" or "4g" by mobile subtype, or the system type name for other
     * networks, or "unknow".
     */
    public static String getNetTypeName(Context context) {
        String netType = "unknow";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return "unknow";
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return "unknow";
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes are grouped by generation; a subtype not listed here leaves the
                // label at "unknow".
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = "2g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        netType = "3g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = "4g";
                        break;
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "wifi";
            } else {
                netType = networkInfo.getTypeName();
            }
        } catch (Exception e) {
            // Any exception, including the NullPointerException from a null context, is printed
            // and "unknow" is returned.
            e.printStackTrace();
        }
        return netType;
    }

    /**
     * Looks at the Wi-Fi NetworkInfo directly rather than the active network, so it is true while
     * Wi-Fi is connected or still connecting, whichever network is active.
     */
    public static boolean isOpenWifi(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            // Exceptions, such as the one from a null context, are printed and give false.
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Reports whether location as a whole is on, not GPS alone. From KitKat on, it reads the
     * LOCATION_MODE secure setting and treats any value above zero as on. On older releases it is
     * true when either the GPS or the network provider is enabled.
     */
    public static final boolean isOPenGps(Context context) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//18不可用
                int locationMode = 0;
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (locationMode > 0) {
                    return true;
                }
            } else {
                LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
                boolean gpsOK = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean networkOK = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (gpsOK || networkOK) {
                    return true;
                }
            }
        } catch (Exception e) {
            // If the setting or provider lookup throws, the method answers true.
            return true;
        }
        return false;
    }

    /**
     * With opForVersion23 true, it opens the system location settings screen so the user can
     * switch location on. Otherwise it sends two broadcasts: a GPS enable change, and one
     * addressed to the settings app's widget provider. Failures to start the screen or send either
     * broadcast are only printed.
     */
    public static final void openGPS(Context context, boolean opForVersion23) {
        if (opForVersion23) {
            try {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent gpsIntent = new Intent("android.location.GPS_ENABLED_CHANGE");
            gpsIntent.putExtra("enabled", true);
            Intent intent = new Intent();
            intent.setClassName("com.android.settings",
                    "com.android.settings.widget.SettingsAppWidgetProvider");
            intent.addCategory("android.intent.category.ALTERNATIVE");
            intent.setData(Uri.parse("custom:3"));
            try {
                context.sendBroadcast(gpsIntent);
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits on & and then on =, URL-decoding keys and values as UTF-8. For example, "a=1&b&c="
     * gives a=1, b="" and c="", because split drops the trailing empty piece of "c=" and a lone
     * key maps to an empty string. In "a=x=y" only "x" is kept as the value. A null input gives an
     * empty map, and a repeated key keeps its last value.
     */
    public static HashMap<String, String> parseParam(String paramStr) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        if (paramStr != null) {
            try {
                String[] params = paramStr.split("&");
                if (params != null) {
                    for (String param : params) {
                        String[] kv = param.split("=");
                        if (kv.length == 1) {
                            paramMap.put(URLDecoder.decode(kv[0], "UTF-8"), "");
                        } else {
                            paramMap.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                        }
                    }
                }
            } catch (Exception e) {
                // 解析失败时返回已解析的部分
            }
        }
        return paramMap;
    }

    /**
     * Integer codes returned by getNetworkType; interface fields are implicitly public, static and
     * final, so callers compare against them directly.
     */
    public interface NetworkType {

        static final int NET = 2;
        static final int CTWAP = 3;
        static final int WIFI = 0;
        static final int UNAVAILABLE = -1;
        static final int UNKNOW = 4;
        static final int CMWAP = 1;

    }
}
