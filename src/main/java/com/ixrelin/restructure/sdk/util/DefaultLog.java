/*
 * No-op ILog: all three methods discard their input; ISSUtils falls back to it when no logger was
 * injected.
 */
package com.ixrelin.restructure.sdk.util;

import com.ixrelin.restructure.sdk.inter.ILog;

/**
 * 默认的log实现,什么都不做
 *
 */
public class DefaultLog implements ILog {

    @Override
    public void i(String TAG, String msg) {

    }

    @Override
    public void e(String TAG, String msg) {

    }

    @Override
    public void d(String TAG, String msg) {

    }
}
