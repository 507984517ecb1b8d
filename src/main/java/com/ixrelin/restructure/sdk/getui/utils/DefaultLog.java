/*
 * Every ILog level here has an empty body, so each call returns at once and drops both of its
 * arguments.
 */
package com.ixrelin.restructure.sdk.getui.utils;

import com.ixrelin.restructure.sdk.inter.ILog;

/**
 * 空实现，不输出任何日志
 */

public class DefaultLog implements ILog {
    @Override
    public void e(String moduleName, String msg) {
    }

    @Override
    public void i(String moduleName, String msg) {

    }

    @Override
    public void d(String moduleName, String msg) {

    }

}
