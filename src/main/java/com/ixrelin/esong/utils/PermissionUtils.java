/*
 * Reports whether the user allows notifications for this app, read through
 * NotificationManagerCompat with the application context from RootApplication.
 */
package com.ixrelin.esong.utils;

import androidx.core.app.NotificationManagerCompat;

import com.ixrelin.esong.RootApplication;

public class PermissionUtils {

    /**
     * 判断通知是否开启
     * true 已开启
     * false 未开启
     * @return
     */
    public static boolean checkNotificationOpen() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(RootApplication.getInstance().getApplicationContext());
        return manager.areNotificationsEnabled();
    }
}
