/*
 * Keeps cookies in an in-memory map grouped by domain and mirrors each domain to SharedPreferences
 * as a string set. The constructor rebuilds the map from storage. add and get change it and call
 * save for every domain they touch, so memory and storage agree after each call. add and get are
 * synchronized because OkHttp may call them from several threads at once.
 */
package com.ixrelin.sdk.ssnetworking.client.okhttp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 持久化的 cookie 存储: 内存中按域名保存, 同时写入 SharedPreferences, 重启后仍可用.
 * 每个域名在 SharedPreferences 中对应一组 Set-Cookie 格式的字符串.
 * 同名、同域名、同路径的 cookie 互相覆盖; 过期的 cookie 被删除.
 */
public class PersistentCookieStore {

    /**
     * This is the SharedPreferences file name. Each key in it is a domain.
     */
    private static final String COOKIE_PREFS = "ss_networking_cookies";

    private final SharedPreferences mCookiePrefs;

    /**
     * 域名 -> (name@path -> cookie)
     */
    private final Map<String, HashMap<String, Cookie>> mCookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        mCookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        // Entries whose value is not a string set are skipped.
        for (Map.Entry<String, ?> entry : mCookiePrefs.getAll().entrySet()) {
            if (!(entry.getValue() instanceof Set)) {
                continue;
            }
            String domain = entry.getKey();
            // The domain is turned into a URL so Cookie.parse has a host to resolve against. A
            // domain that cannot form a valid URL is skipped.
            HttpUrl domainUrl = HttpUrl.parse("http://" + domain + "/");
            if (domainUrl == null) {
                continue;
            }
            HashMap<String, Cookie> domainCookies = new HashMap<>();
            for (Object value : (Set<?>) entry.getValue()) {
                // 写入时的 toString 已带上 domain(非 hostOnly)与 path, 以该域名解析即可还原
                Cookie cookie = Cookie.parse(domainUrl, String.valueOf(value));
                // Expired cookies are dropped from memory here, but they stay on disk until that
                // domain is next saved.
                if (cookie != null && !isExpired(cookie)) {
                    domainCookies.put(cookieKey(cookie), cookie);
                }
            }
            if (!domainCookies.isEmpty()) {
                mCookies.put(domain, domainCookies);
            }
        }
    }

    /**
     * 保存服务器下发的 cookie; 已过期的(如 max-age=0)表示删除同名 cookie
     */
    public synchronized void add(Cookie cookie) {
        String domain = cookie.domain();
        HashMap<String, Cookie> domainCookies = mCookies.get(domain);
        if (domainCookies == null) {
            domainCookies = new HashMap<>();
            mCookies.put(domain, domainCookies);
        }
        // Adding an expired cookie, for example one sent with max-age=0, deletes the stored cookie
        // with the same name and path.
        if (isExpired(cookie)) {
            domainCookies.remove(cookieKey(cookie));
        } else {
            domainCookies.put(cookieKey(cookie), cookie);
        }
        // The domain's whole set is rewritten on every add.
        save(domain);
    }

    /**
     * 取出可发往该 url 的 cookie(域名、路径、https 均匹配且未过期)
     */
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<String> changedDomains = new ArrayList<>();
        // Every domain is scanned, and Cookie.matches checks the host, path and https requirement
        // against the url.
        for (Map.Entry<String, HashMap<String, Cookie>> entry : mCookies.entrySet()) {
            Iterator<Cookie> iterator = entry.getValue().values().iterator();
            while (iterator.hasNext()) {
                Cookie cookie = iterator.next();
                if (isExpired(cookie)) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // looping over the values.
                    iterator.remove();
                    if (!changedDomains.contains(entry.getKey())) {
                        changedDomains.add(entry.getKey());
                    }
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        // 遍历结束后再写回, save 可能移除空的域名
        for (String domain : changedDomains) {
            save(domain);
        }
        return result;
    }

    /**
     * When a domain has no cookies left, it is removed from memory and from storage. This is why
     * get saves only after its loop, since removing from mCookies during iteration would throw.
     */
    private void save(String domain) {
        HashMap<String, Cookie> domainCookies = mCookies.get(domain);
        SharedPreferences.Editor editor = mCookiePrefs.edit();
        if (domainCookies == null || domainCookies.isEmpty()) {
            mCookies.remove(domain);
            editor.remove(domain);
        } else {
            // The toString form includes the domain and path, which the constructor needs to parse
            // the cookie back.
            Set<String> values = new HashSet<>();
            for (Cookie cookie : domainCookies.values()) {
                values.add(cookie.toString());
            }
            editor.putStringSet(domain, values);
        }
        // apply writes to disk in the background and does not block the caller.
        editor.apply();
    }

    private static boolean isExpired(Cookie cookie) {
        // The comparison is strict, so a cookie that expires at exactly the current millisecond
        // still counts as valid.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    private static String cookieKey(Cookie cookie) {
        // For example, a cookie named sid with path / gets the key "sid@/". A cookie named sid
        // with path /api is stored next to it rather than replacing it.
        return cookie.name() + "@" + cookie.path();
    }
}
