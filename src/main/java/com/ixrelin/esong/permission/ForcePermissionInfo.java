/*
 * One row of the forced-permission screen: a permission description plus two mutable flags,
 * whether the permission is granted and whether the system dialog may still be shown for it. The
 * flags change in place through setters, so a row can be refreshed without being rebuilt.
 */
package com.ixrelin.esong.permission;

import com.ixrelin.esong.entity.PermissionInfo;

/**
 * 类描述：强制权限页面的一行，权限信息及其当前授权状态
 */
public class ForcePermissionInfo {
    private PermissionInfo permissionInfo;
    /**
     * 是否已授权
     */
    private boolean isGranted;
    /**
     * 是否可以再弹出系统权限框（不再询问未选中）
     */
    private boolean shouldShowRequestPermissionRationale;

    /**
     * Both flags are taken as given; the constructor does not query the system.
     */
    public ForcePermissionInfo(PermissionInfo permissionInfo, boolean isGranted, boolean shouldShowRequestPermissionRationale) {
        this.permissionInfo = permissionInfo;
        this.isGranted = isGranted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    public PermissionInfo getPermissionInfo() {
        return permissionInfo;
    }

    public boolean isGranted() {
        return isGranted;
    }

    public void setGranted(boolean granted) {
        isGranted = granted;
    }

    public boolean isShouldShowRequestPermissionRationale() {
        return shouldShowRequestPermissionRationale;
    }

    public void setShouldShowRequestPermissionRationale(boolean shouldShowRequestPermissionRationale) {
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
