/*
 * Describes one permission for display: a type code, a name, a title, content text, an icon int
 * and a flag for showing permission settings. Every value is fixed by a constructor, and only
 * getters exist.
 */
package com.ixrelin.esong.entity;

import java.io.Serializable;

public class PermissionInfo implements Serializable {
    private int permissionType;
    private String name;
    private String title;
    private String content;
    private int icon;

    public boolean isShowPermissionsSetting() {
        return isShowPermissionsSetting;
    }

    /**
     * Has no setter, so only the six-argument constructor can make this flag false.
     */
    private boolean isShowPermissionsSetting;

    /**
     * The shorter form passes true for isShowPermissionsSetting.
     */
    public PermissionInfo(int permissionType, String name, String title, String content, int icon){
        this(permissionType, name, title, content, icon, true);
    }

    public PermissionInfo(int permissionType, String name, String title, String content, int icon, boolean isShowPermissionsSetting) {
        this.permissionType = permissionType;
        this.name = name;
        this.title = title;
        this.content = content;
        this.icon = icon;
        this.isShowPermissionsSetting = isShowPermissionsSetting;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getIcon() {
        return icon;
    }

    public int getPermissionType() {
        return permissionType;
    }
}
