/*
 * Result callback; onGranted is required, and onPermissionFail defaults to a no-op.
 */
package com.ixrelin.esong.permission;

/**
 * 类描述：授权结果监听器
 */
public abstract class OnPermissionListener {

    public abstract void onGranted();

    public void onPermissionFail(@PermissionFailType.Type int failType) {}

}
