/*
 * Failure reasons passed to onPermissionFail; @Type limits arguments to DENY or CANCEL, checked
 * only in source.
 */
package com.ixrelin.esong.permission;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 类描述：授权失败类型
 */
public interface PermissionFailType {

    int DENY = 1;// 拒绝
    int CANCEL = 2;// 取消

    @IntDef({DENY, CANCEL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

    }
}
