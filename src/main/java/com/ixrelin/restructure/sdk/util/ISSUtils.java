/*
 * Lazily created singleton that holds the SDK's ILog; injectLog sets it and getmILog returns it,
 * creating a DefaultLog when none is set.
 */
package com.ixrelin.restructure.sdk.util;

import com.ixrelin.restructure.sdk.inter.ILog;

/**
 * Description: ISS内部对外提供的使用工具类
 */
public class ISSUtils {

    // 单例模式
    private static volatile ISSUtils instance;

    private ILog mILog;

    private ISSUtils() {
    }

    public static ISSUtils getInstance() {
        if (instance == null) {
            synchronized (ISSUtils.class) {
                if (instance == null) {
                    instance = new ISSUtils();
                }
            }
        }
        return instance;
    }

    public void injectLog(ILog logImp) {
        // Passing null makes the next getmILog call install a DefaultLog.
        this.mILog = logImp;
    }


    public ILog getmILog() {
        if (mILog == null) {
            mILog = new DefaultLog();
        }
        return mILog;
    }
}
