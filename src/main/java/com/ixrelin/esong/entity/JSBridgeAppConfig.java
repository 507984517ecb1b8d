/*
 * Carries two display settings, a full-screen flag and a status bar height, which stay false and
 * zero until their setters are called.
 */
package com.ixrelin.esong.entity;

public class JSBridgeAppConfig {

    private boolean fullScreen;
    private int statusBarHeight;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }
}
