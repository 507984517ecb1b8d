/*
 * Keeps process-wide log settings in one lazily created singleton: initLog stores the application
 * context, channel, version name, show-log flag and both user ids, and the getters hand them back
 * to other log code, such as the uploader, which takes the context from here for its network
 * client.
 */
package com.ixrelin.restructure.sdk.logs.config;

import android.content.Context;

public class ISSLogConfig {

    private Context context;
    private String channel;
    private String versionName;
    private String userId;
    private String shanSongId;
    private boolean isShowLog;

    private ISSLogConfig() { }

    private static class ISSLogConfigHolder {
        private static final ISSLogConfig instance = new ISSLogConfig();
    }

    public static ISSLogConfig instance() {
        return ISSLogConfigHolder.instance;
    }

    /**
     * Must run before getContext is used, or it returns null; the singleton keeps the long-lived
     * application context rather than the one passed in, and a null context throws
     * NullPointerException here.
     */
    public void initLog(Context context, String channel, String versionName, boolean isShowLog, String userId, String shanSongId) {
        this.context = context.getApplicationContext();
        this.channel = channel;
        this.versionName = versionName;
        this.isShowLog = isShowLog;
        this.userId = userId;
        this.shanSongId = shanSongId;
    }

    /**
     * Changes only userId and leaves every other setting from initLog as it was.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Context getContext() {
        return context;
    }

    public String getChannel() {
        return channel;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUserId() {
        return userId;
    }

    public String getShanSongId() {
        return shanSongId;
    }

    public boolean isShowLog() {
        return isShowLog;
    }
}
