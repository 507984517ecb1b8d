/*
 * Always posts to the main thread, even when called from it, so a callback never runs inside
 * execute.
 */
package com.ixrelin.sdk.ssnetworking;

import android.os.Handler;
import android.os.Looper;

/**
 * 回调的分发线程: 通过主线程 Looper 上的 Handler 把结果按提交顺序抛到主线程执行
 */
public class Platform {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void execute(Runnable runnable) {
        mHandler.post(runnable);
    }
}
