/*
 * Stand-in for the Baidu map SDK's OpenClientUtil (Baidu map utils), which the registry does not
 * serve: asks the PackageManager for the installed Baidu Map app (com.baidu.BaiduMap).
 */
package com.baidu.mapapi.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class OpenClientUtil {

    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    private OpenClientUtil() {
    }

    /**
     * @return the versionCode of the installed Baidu Map app, 0 when it is not installed
     */
    public static int getBaiduMapVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(BAIDU_MAP_PACKAGE, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
