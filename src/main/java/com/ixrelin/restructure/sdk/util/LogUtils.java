package com.ixrelin.restructure.sdk.util;

import android.text.TextUtils;

/**
 * 日志辅助类
 *
 */
public class LogUtils {
    private static final String MODULE_NAME = "sdk-utils";

    public static void log_e(String clsName, String msg) {
        // Output goes through the injected ILog, so nothing is logged unless an ILog was injected.
        ISSUtils.getInstance().getmILog().e(getTag(MODULE_NAME, clsName), msg);
    }

    public static void log_i(String clsName, String msg) {
        ISSUtils.getInstance().getmILog().i(getTag(MODULE_NAME, clsName), msg);
    }

    public static void log_d(String clsName, String msg) {
        ISSUtils.getInstance().getmILog().d(getTag(MODULE_NAME, clsName), msg);
    }

    /**
     * Tag is module-subTag, e.g. "sdk-utils-Foo". An empty subTag gives just the module, and an
     * empty module becomes "ixrelin".
     */
    private static String getTag(String module, String subTag) {
        if (TextUtils.isEmpty(module)) {
            module = "ixrelin";
        }
        if (!TextUtils.isEmpty(subTag)) {
            return module + "-" + subTag;
        }
        return module;
    }
}
