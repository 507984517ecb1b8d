/*
 * Implements ILog with empty info, error and debug methods, so all logs given to it are discarded.
 */
package com.ixrelin.daemonlib;

import com.ixrelin.restructure.sdk.inter.ILog;

/**
 * 缺省的日志实现 不作输出 不打印
 */
public class DefaultLog implements ILog {
    @Override
    public void i(String tag, String log) {

    }

    @Override
    public void e(String tag, String log) {

    }

    @Override
    public void d(String tag, String log) {

    }
}
