/*
 * Write-only holder of two strings, each null until its setter runs.
 */
package com.ixrelin.esong.entity;

/**
 * Answer of common.getAppVersion: platform name and app version name.
 */
public class JSBridgeAppVersion {

    private String platform;
    private String version;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
