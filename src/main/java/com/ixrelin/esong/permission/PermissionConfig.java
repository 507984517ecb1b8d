/*
 * Singleton that stores a rationale flag per permission name in its own preferences file. The
 * permission string itself is the key. Reads default to true, so a permission never recorded is
 * treated as still allowed to show the system prompt.
 */
package com.ixrelin.esong.permission;

import android.content.Context;

/**
 * 类描述：申请权限
 */
public class PermissionConfig extends AbsSPConfig {

    /**
     * The holder class is not initialised until getInstance first reads it, and the JVM
     * initialises it only once.
     */
    private static class InstanceHolder {
        private final static PermissionConfig INSTANCE = new PermissionConfig();
    }

    private PermissionConfig() {

    }

    public static PermissionConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    interface Config {
        String PERMISSION_PREFERENCES_NAME = "PERMISSION_PREFERENCES_NAME";
    }

    @Override
    public String getSharedPreferencesName(){
        return Config.PERMISSION_PREFERENCES_NAME;
    }

    public void putShouldShowRequestPermissionRationale(Context context, final String permission, boolean isCheck){
        putBoolean(context, permission, isCheck);
    }

    public boolean isShouldShowRequestPermissionRationale(Context context, final String permission){
        return getBoolean(context, permission, true);
    }
}
