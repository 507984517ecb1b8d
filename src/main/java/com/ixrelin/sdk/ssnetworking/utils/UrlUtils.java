/*
 * Appends request params to a url as a query string, choosing the joining character from how the
 * url already ends, and URL-encodes each key and value as UTF-8.
 */
package com.ixrelin.sdk.ssnetworking.utils;

import com.ixrelin.sdk.ssnetworking.HttpParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {

    /**
     * 把参数按 key=value 编码后拼到 url 的查询串上, 已有查询串时用 & 接在后面
     */
    public static String getUrlByParams(String url, HttpParams params) {
        // With no params nothing is appended, not even a question mark.
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // For example, a base of a with no query gets ?k=v, a?x=1 gets &k=v, and a? or a?x=1& gets
        // k=v with no extra separator.
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            // Values go through String.valueOf, so the number 3 becomes 3 and a null value becomes
            // the text null; a space encodes as +.
            sb.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 总是支持
            throw new AssertionError(e);
        }
    }
}
