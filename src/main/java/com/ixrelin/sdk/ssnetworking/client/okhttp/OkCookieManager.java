/*
 * Adapts PersistentCookieStore to the CookieJar interface, which OkHttp calls after each response
 * and before each request.
 */
package com.ixrelin.sdk.ssnetworking.client.okhttp;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp 的 CookieJar: 响应里的 cookie 存入 PersistentCookieStore, 请求时取出匹配该 url 的 cookie
 */
public class OkCookieManager implements CookieJar {

    private final PersistentCookieStore mCookieStore;

    public OkCookieManager(PersistentCookieStore cookieStore) {
        this.mCookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each cookie is added separately, so a response carrying several cookies writes storage
        // once per cookie.
        for (Cookie cookie : cookies) {
            mCookieStore.add(cookie);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // The url is not used to filter here; the store performs the matching.
        return mCookieStore.get(url);
    }
}
