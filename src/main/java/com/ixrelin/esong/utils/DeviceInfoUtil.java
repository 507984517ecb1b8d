/*
 * Reads the app's version name from the package manager via the application instance, returning an
 * empty string instead of null or an exception.
 */
package com.ixrelin.esong.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixrelin.esong.RootApplication;

/**
 * 设备及App信息
 */
public class DeviceInfoUtil {

    /**
     * 获取App版本名
     *
     * @return versionName from the package info, or "" if it cannot be read
     */
    public static String getVersionName() {
        try {
            PackageInfo packageInfo = RootApplication.getInstance().getPackageManager()
                    .getPackageInfo(RootApplication.getInstance().getPackageName(), 0);
            // versionName is null when the manifest sets none, so callers always get a non-null
            // string.
            return packageInfo.versionName == null ? "" : packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package prints the trace and yields "".
            e.printStackTrace();
            return "";
        }
    }
}
