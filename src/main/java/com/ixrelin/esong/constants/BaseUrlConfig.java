/*
 * Maps the stored environment code to base URLs for four kinds of endpoint. Each public getter
 * passes a column index to getUrl, which reads SSPreference afresh on every call. For environment
 * 4 it builds URLs from the custom root; otherwise it indexes the fixed table. A change of
 * environment therefore takes effect on the next call, without a restart.
 */
package com.ixrelin.esong.constants;

import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.config.SSPreference;

/**
 * 服务器地址配置
 * The environment chosen on ServerSettingActivity (stored in SSPreference) decides every URL:
 * 0 formal, 1 rap, 2 A-stable, 3 B-stable, 4 other. For 4 all URLs come from the root URL typed
 * there. The choice is read on every call.
 * API URLs carry no trailing "/" because request paths begin with one.
 */
public class BaseUrlConfig {

    /**
     * Checked before the table lookup, so code 4 never indexes ENV_URLS, which only has rows 0 to
     * 3.
     */
    private static final int ENV_OTHER = 4;         // 其他环境（自定义域名）

    /**
     * Rows: 0 正式环境, 1 rap环境, 2 A稳定环境, 3 B稳定环境. Columns: api, easy api, file, web.
     */
    private static final String[][] ENV_URLS = {
            {"https://api.formal.example", "https://easyapi.formal.example", "https://file.formal.example", "https://h5.formal.example/"},
            {"https://api.rap.example", "https://easyapi.rap.example", "https://file.rap.example", "https://h5.rap.example/"},
            {"https://api.astable.example", "https://easyapi.astable.example", "https://file.astable.example", "https://h5.astable.example/"},
            {"https://api.bstable.example", "https://easyapi.bstable.example", "https://file.bstable.example", "https://h5.bstable.example/"},
    };

    /**
     * Column indexes into each ENV_URLS row; their order must match the table's column order.
     */
    private static final int API = 0;
    private static final int EASY_API = 1;
    private static final int FILE = 2;
    private static final int WEB = 3;

    /**
     * 业务接口地址
     */
    public static String getApiUrl() {
        return getUrl(API);
    }

    /**
     * easyApi接口地址
     */
    public static String getEasyApiUrl() {
        return getUrl(EASY_API);
    }

    /**
     * 文件上传地址
     */
    public static String getFileUrl() {
        return getUrl(FILE);
    }

    /**
     * h5首页地址
     */
    public static String getWebUrl() {
        return getUrl(WEB);
    }

    /**
     * Environment 4 serves every kind from the typed root URL (trailing "/" removed), and the web
     * page from its root path, e.g. "http://127.0.0.1:8080/" gives the API "http://127.0.0.1:8080"
     * and the web page "http://127.0.0.1:8080/". An unknown code falls back to formal.
     */
    private static String getUrl(int kind) {
        // Needs RootApplication.getInstance to be set, or SSPreference to exist already, because
        // on first use getInstance takes its context from that argument.
        SSPreference preference = SSPreference.getInstance(RootApplication.getInstance());
        int env = preference.getEnvMode();
        if (env == ENV_OTHER) {
            String rootUrl = preference.getRootUrl().trim();
            while (rootUrl.endsWith("/")) {
                rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
            }
            return kind == WEB ? rootUrl + "/" : rootUrl;
        }
        // Example: a stored 7 or -1 reads row 0, the formal environment.
        if (env < 0 || env >= ENV_URLS.length) {
            env = 0;
        }
        return ENV_URLS[env][kind];
    }
}
