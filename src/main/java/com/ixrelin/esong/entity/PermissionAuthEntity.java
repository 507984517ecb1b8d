/*
 * Pairs a permission type code with a CompletionHandler of String. One object then carries both
 * the permission being asked about and the callback that a String result for it is reported
 * through.
 */
package com.ixrelin.esong.entity;

import com.ixrelin.esong.dsbridge.CompletionHandler;

public class PermissionAuthEntity {
    private int permissionType;
    private CompletionHandler<String> handler;

    public int getPermissionType() {
        return permissionType;
    }

    public CompletionHandler<String> getHandler() {
        return handler;
    }

    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    public void setHandler(CompletionHandler<String> handler) {
        this.handler = handler;
    }
}
