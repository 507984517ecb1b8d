/*
 * Records one permission's name together with the latest grant and rationale flags. The name is
 * fixed at construction, while the two flags have setters so the same object can be updated after
 * a request returns.
 */
package com.ixrelin.sdk.permission;

import java.io.Serializable;

/**
 * 一项权限的申请状态：权限名、是否已授权、是否应向用户说明理由
 * （拒绝后此值为 false 通常表示用户选了"不再询问"）。
 * 通过 Intent 传给 PermissionActivityCompat，因此可序列化。
 */
public class Permission implements Serializable {

    /**
     * A fixed id keeps old serialized forms readable. Changing the fields in an incompatible way
     * needs a new value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * There is no setter for name, so it identifies the permission for the object's whole life.
     */
    private String name;
    private boolean granted;
    private boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    public String getName() {
        return name;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    public boolean isShouldShowRequestPermissionRationale() {
        return shouldShowRequestPermissionRationale;
    }

    public void setShouldShowRequestPermissionRationale(boolean shouldShowRequestPermissionRationale) {
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
