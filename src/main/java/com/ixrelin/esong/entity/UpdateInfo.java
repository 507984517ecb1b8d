/*
 * Describes an update check result: whether an update is needed and whether it is forced, the new
 * version name, its notes and the APK address. It is Serializable so it can travel as an Intent
 * extra, and only getters are exposed.
 */
package com.ixrelin.esong.entity;

import java.io.Serializable;

/**
 * Answer of the update check; passed to UpdateActivity and UpdateService as the "update_info" extra.
 */
public class UpdateInfo implements Serializable {

    private boolean needUpdate;//是否需要更新
    private boolean forceUpdate;//是否强制更新
    private String versionName;//新版本号
    private String content;//更新内容
    private String url;//APK 下载地址

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
