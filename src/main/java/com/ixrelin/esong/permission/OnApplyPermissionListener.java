/*
 * Callback pair for a permission prompt: apply or cancel.
 */
package com.ixrelin.esong.permission;

/**
 * 类描述：申请权限监听器
 */
public interface OnApplyPermissionListener {

    void onApply();

    void onCancel();

}
