/*
 * Pairs a permission type code with a permission status code as plain ints. Both are zero until
 * set, and this class enforces no range on either value.
 */
package com.ixrelin.esong.entity;

public class JSBridgePermission {

    private int permissionType;
    private int permissionStatus;

    public int getPermissionType() {
        return permissionType;
    }

    public int getPermissionStatus() {
        return permissionStatus;
    }

    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    public void setPermissionStatus(int permissionStatus) {
        this.permissionStatus = permissionStatus;
    }
}
