/*
 * Write-only holder whose single field carries the requested permission type back in the answer.
 */
package com.ixrelin.esong.entity;

/**
 * Answer of common.openSetting: the permission type the page asked about.
 */
public class JSBridgeAppSetting {

    private int permissionType;

    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }
}
