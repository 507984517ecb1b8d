/*
 * Holds the logger that GeTuiLogUtil uses for the push module. injectLog replaces it, and getmILog
 * falls back to a DefaultLog from the sdk.util package whenever nothing has been injected.
 */
package com.ixrelin.restructure.sdk.getui;

import com.ixrelin.restructure.sdk.inter.ILog;
import com.ixrelin.restructure.sdk.util.DefaultLog;

/**
 * 个推sdk初始化配置类
 */

public class ISSGetui {

    private volatile static ISSGetui instance = null;
    private ILog mILog;

    private ISSGetui() {

    }

    public static ISSGetui getInstance() {

        if (instance == null) {
            synchronized (ISSGetui.class) {
                if (instance == null) {
                    instance = new ISSGetui();
                }
            }
        }

        return instance;
    }

    /**
     * 注入log实现
     * @param iLog log实现
     */
    public void injectLog(ILog iLog) {

        mILog = iLog;
    }

    public ILog getmILog() {
        // Passing null to injectLog also leads back to this fallback on the next read.
        if (mILog == null) {
            mILog = new DefaultLog();
        }
        return mILog;
    }
}
