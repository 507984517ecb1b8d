/*
 * Normalises image urls before they are loaded.
 */
package com.ixrelin.restructure.sdk.imageloader;

import android.text.TextUtils;

/**
 * 图片加载内部工具类
 */
public class Utils {

    private Utils() {
    }

    /**
     * 处理图片url：去掉首尾空白；"//host/path" 这样不带协议的地址补上 https:。
     * 空url原样返回，由加载器走失败回调。
     */
    public static String dealUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String result = url.trim();
        if (result.startsWith("//")) {
            result = "https:" + result;
        }
        return result;
    }
}
