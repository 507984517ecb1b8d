/*
 * Reports a platform string and a status bar height. The platform stays null and the height stays
 * zero until their setters run.
 */
package com.ixrelin.esong.entity;

public class JSBridgeStatus {

    private String platform;
    private int statusBarHeight;

    public String getPlatform() {
        return platform;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }
}
