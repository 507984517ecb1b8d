/*
 * Integer codes classifying how strictly the strategy insists on each permission.
 */
package com.ixrelin.esong.permission;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 权限类型
 */
public interface PermissionType {

    /**强制权限*/
    int FORCE = 1;
    /**申请权限*/
    int APPLY = 2;
    /**忽略权限*/
    int IGNORE = 3;

    /**
     * Source-only lint marker limiting annotated ints to these codes.
     */
    @IntDef({FORCE, APPLY, IGNORE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
    }

}
