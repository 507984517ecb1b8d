/*
 * Stores and reads a single boolean telling whether the daemon work was started. It is kept under
 * key is_start_work in the watch_process store through PreferencesProviderUtils, so setter and
 * getter always use the same store and key.
 */
package com.ixrelin.daemonlib;

import android.content.Context;

import com.ixrelin.daemonlib.preferences.PreferencesProviderUtils;

public class WatchProcessPrefHelper {
    private static final String SHARED_UTILS = "watch_process";
    private static final String KEY_IS_START_DAEMON = "is_start_work";


    public static void setIsStartDaemon(Context context, boolean isStartDaemon) {
        PreferencesProviderUtils.putBoolean(context, SHARED_UTILS, KEY_IS_START_DAEMON, isStartDaemon);
    }

    public static boolean getIsStartDaemon(Context context) {
        return PreferencesProviderUtils.getBoolean(context, SHARED_UTILS, KEY_IS_START_DAEMON);
    }

}
