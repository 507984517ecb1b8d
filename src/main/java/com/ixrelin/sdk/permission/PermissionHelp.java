/*
 * Entry point for checking and requesting runtime permissions. Each name is checked first. If
 * every one is granted, the listener is called at once on the caller's thread. Otherwise the
 * listener is registered with PermissionHolder under a generated id, and PermissionActivityCompat
 * starts with that id and the Permission list so it can ask the user.
 */
package com.ixrelin.sdk.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PermissionHelp {
    public static void requestPermission(Context context, String permissionName, OnRequestPermissionsListener listener) throws Exception {
        try {
            // A null or empty name returns without calling the listener.
            if (TextUtils.isEmpty(permissionName)) {
                return;
            }
            List<String> requestPermissions = new ArrayList<>();
            requestPermissions.add(permissionName);
            requestPermission(context, requestPermissions, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestPermission(Context context, List<String> requestPermissions, OnRequestPermissionsListener listener) {
        try {
            // An empty list returns without any callback; exceptions here are only printed.
            if (requestPermissions.isEmpty()) {
                return;
            }
                boolean allPermissionGranted = true;
                List<Permission> permissionList = new ArrayList<>();
                for (String permissionName : requestPermissions) {
                    boolean isGranted = isPermissionGranted(context, permissionName);
                    if (!isGranted) {
                        allPermissionGranted = false;
                    }
                    // The rationale flag starts false; only the activity fills it in after asking.
                    permissionList.add(new Permission(permissionName, isGranted, false));
                }

                if (allPermissionGranted) {
                    listener.onRequestPermissionsResult(permissionList);
                    return;
                }

                startRequestPermission(context, permissionList, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查权限是否授权
     */
    public static boolean isPermissionGranted(Context context, String permissionName) {
        // Starts true, so the permission counts as granted below API 23, where permissions are
        // granted at install, and also when an exception occurs.
        boolean result = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                int permission = ContextCompat.checkSelfPermission(context, permissionName);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isPermissionGranted(Context context, List<String> permissionNameList) {
        // Stops at the first denied name; an empty list yields true.
        for (String permissionName : permissionNameList) {
            if (!isPermissionGranted(context, permissionName)) {
                return false;
            }
        }
        return true;
    }

    private static void startRequestPermission(Context context, List<Permission> permissionList, OnRequestPermissionsListener listener) {
        // A listener object cannot travel in an Intent, so only its id is passed and the activity
        // looks the listener up.
        String permissionId = PermissionHolder.getInstance().registerOnRequestPermissionsListener(listener);
        Intent intent = new Intent(context, PermissionActivityCompat.class);
        intent.putExtra(PermissionActivityCompat.EXTRA_PERMISSION_ID, permissionId);
        intent.putExtra(PermissionActivityCompat.EXTRA_PERMISSION_LIST, (Serializable) permissionList);
        // Required because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
