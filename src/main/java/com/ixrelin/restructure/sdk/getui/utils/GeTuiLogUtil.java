/*
 * Static logging front for the push module. Each call reads the logger from the ISSGetui singleton
 * afresh, so a logger injected later takes effect immediately, and every message is tagged
 * getui-sdk.
 */
package com.ixrelin.restructure.sdk.getui.utils;

import com.ixrelin.restructure.sdk.getui.ISSGetui;

public class GeTuiLogUtil {

    private static final String MODULE_NAME = "getui-sdk";

    public static void log_e(String msg) {

        ISSGetui.getInstance().getmILog().e(MODULE_NAME,msg);
    }

    public static void log_i(String msg) {

        ISSGetui.getInstance().getmILog().i(MODULE_NAME,msg);
    }

    public static void log_d(String msg) {

        ISSGetui.getInstance().getmILog().d(MODULE_NAME,msg);
    }

    /**
     * 以debug级别输出
     * @param msg 日志内容
     */
    public static void log_v(String msg) {

        ISSGetui.getInstance().getmILog().d(MODULE_NAME,msg);
    }
}
