/*
 * Callbacks from the force-permission rows: request one permission again, or open settings.
 */
package com.ixrelin.esong.permission;

import com.ixrelin.esong.entity.PermissionInfo;

/**
 * 类描述：强制获权限监听器
 */
public interface OnForcePermissionListener {

    void onForcePermission(PermissionInfo permissionInfo);

    void onOpenSetting();

}
