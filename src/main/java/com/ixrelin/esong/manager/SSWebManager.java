/*
 * Opens web pages in WebActivity, either the configured base web URL as the main page or a path
 * given by the caller. It also builds URLs that carry app version, channel and platform
 * parameters.
 */
package com.ixrelin.esong.manager;

import android.app.Activity;

import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.activity.WebActivity;
import com.ixrelin.esong.constants.BaseUrlConfig;
import com.ixrelin.esong.utils.DeviceInfoUtil;
import com.ixrelin.esong.utils.StringUtils;

import java.util.HashMap;

/**
 * 打开h5页
 */

public class SSWebManager {

    /**
     * 打开主页
     *
     * @param payload 推送消息的payload，页面加载后交给页面
     */
    public static void showMainPage(Activity activity, final String payload) {
        WebActivity.start(activity, getUrl(""), payload, false, false, true);
    }

    /**
     * 打开主页
     */
    public static void showMainPage(Activity activity) {
        // Opens the same base URL with an empty request header.
        WebActivity.start(activity, getUrl(""), false, false, "", false, false, true);
    }

    /**
     * An empty path gives the base web URL itself.
     */
    private static String getUrl(String path) {
        return BaseUrlConfig.getWebUrl() + path;
    }

    /**
     * The caller's path is passed as given, with no base URL in front, and the sixth argument to
     * start is always true here.
     */
    public static void openNewPage(Activity activity, String path, boolean unaddParams,
                            boolean showNavigation, String requestHead, boolean statusBar,
                            boolean isImmersion) {
        WebActivity.start(activity, path, unaddParams, showNavigation, requestHead, true, statusBar, isImmersion);
    }

    /**
     * Adds the version name, channel, platform markers and the current time in milliseconds, so
     * two calls a moment apart give different URLs; StringUtils joins the parameters onto the URL.
     */
    public static String appendDeviceInfo(String url) {
        String channel = ChannelManager.getChannel(RootApplication.getInstance());
        HashMap<String, String> params = new HashMap<>();
        params.put("versionName", DeviceInfoUtil.getVersionName());
        params.put("channel", channel);
        params.put("iss_from", "android");
        params.put("mobileType",String.valueOf(2));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        return appendParams(url, params);
    }

    private static String appendParams(String url,HashMap<String,String> params){
        return StringUtils.getInstance().getUrl(url,params);
    }
}
