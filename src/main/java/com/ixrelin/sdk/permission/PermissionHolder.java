/*
 * Process-wide registry that maps generated string ids to permission listeners, so an activity
 * started by an intent can find the listener it should call.
 */
package com.ixrelin.sdk.permission;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class PermissionHolder {

    private Map<String, OnRequestPermissionsListener> onRequestPermissionsListenerMap = new HashMap<>();

    private PermissionHolder() {
    }

    public static PermissionHolder getInstance() {
        // The nested holder class delays creating the instance until first use.
        return InstanceHolder.INSTANCE;
    }

    public String registerOnRequestPermissionsListener(OnRequestPermissionsListener listener) {
        String permissionId = getPermissionId();
        onRequestPermissionsListenerMap.put(permissionId, listener);
        return permissionId;
    }

    public OnRequestPermissionsListener getOnRequestPermissionsListener(String permissionId) {
        // Returns null for an unknown id or one that was already removed.
        return onRequestPermissionsListenerMap.get(permissionId);
    }

    public void unRegisterOnRequestPermissionsListener(String permissionId) {
        onRequestPermissionsListenerMap.remove(permissionId);
    }

    private String getPermissionId() {
        // Current milliseconds followed by a random UUID, for example "1234" plus the UUID text.
        return System.currentTimeMillis() + UUID.randomUUID().toString();
    }

    private static class InstanceHolder {
        private static final PermissionHolder INSTANCE = new PermissionHolder();
    }

}
