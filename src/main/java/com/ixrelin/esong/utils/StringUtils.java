/*
 * Lazily created singleton that appends the entries of a HashMap to a URL as a query string.
 */
package com.ixrelin.esong.utils;

import android.text.TextUtils;

import java.util.HashMap;

public class StringUtils {
    private static StringUtils instance;

    private StringUtils() {
    }

    public static StringUtils getInstance() {
        if (null == instance) {
            instance = new StringUtils();
        }
        return instance;
    }

    public String getUrl(String url, HashMap<String, String> params) {
        // A null or empty url gives "", and a null or empty params map returns url unchanged.
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (null != params) {
            StringBuffer sb = null;
            for (String key : params.keySet()) {
                String value = params.get(key);

                if (null == sb && !url.contains("?")) {
                    sb = new StringBuffer();
                    sb.append("?");
                } else {
                    if (null == sb) {
                        sb = new StringBuffer();
                    }

                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                sb.append(value);

            }
            if (null != sb) {
                url += sb.toString();
            }
        }
        return url;
    }

}
