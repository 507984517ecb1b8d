/*
 * Adapts service start-up to the Android 8 (API 26) rules. There, startService launches the
 * service in foreground mode, and a service started this way must call startForeground soon after;
 * startAppServiceNotify and startUpdateServiceNotify make that call. Notifications are built with
 * the application context from RootApplication, and the service notification uses channel
 * CHANNEL_ID_SERVICE with id FOREGROUND_SERVICE_ID.
 */
package com.ixrelin.esong.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixrelin.esong.R;
import com.ixrelin.esong.RootApplication;

public class SysAdaptiveUtils {
    /**
     * The notification id shared by showStartForeground and hideStartForeground, so the cancel
     * there removes the notification posted here.
     */
    private static final int FOREGROUND_SERVICE_ID = 1001;
    private static final String CHANNEL_ID_SERVICE = "notify_channelId_service";

    /**
     * SDK 26 及以上使用 startForegroundService 启动服务，否则使用 startService
     *
     * @param context
     * @param intent
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26, a service started this way must call startForeground within a short
            // time, or the system treats the start as a failure.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * SDK 26 及以上将当前 Service 置为前台服务并显示通知
     *
     * @param context
     */
    public static void startAppServiceNotify(Service context) {
        try {
            // On older versions nothing is done; exceptions from building or posting the
            // notification are logged, not thrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showStartForeground(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void startUpdateServiceNotify(Service context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Enters foreground with id 2 and an empty notification, then at once leaves
                // foreground and removes it. This meets the startForeground requirement without
                // keeping a notification on screen.
                context.startForeground(2, new NotificationCompat.Builder(
                        context, "notify_channelId_download").build());
                context.stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示前台服务
     *
     * @param context
     */
    private static void showStartForeground(Service context) {
        NotificationManager notificationManager = (NotificationManager) RootApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification fires a broadcast with an empty Intent; FLAG_CANCEL_CURRENT
        // replaces any earlier PendingIntent with the same request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(RootApplication.getInstance(), 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder;
        //准备，兼容26和26以下
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 渠道 id 需与 NotificationCompat.Builder 中的 channelId 一致
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID_SERVICE, context.getApplication().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);

            // Creating a channel whose id already exists does not duplicate it, so calling this on
            // every start is allowed.
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(RootApplication.getInstance(), CHANNEL_ID_SERVICE);
        } else {
            builder = new NotificationCompat.Builder(RootApplication.getInstance());
        }

        // 设置参数
        builder.setAutoCancel(true)
                .setContentTitle(context.getApplication().getString(R.string.app_name))
                .setContentText("正在后台运行...")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.app_icon)
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setOngoing(true)// true，设置为一个正在进行的通知
                .setChannelId(CHANNEL_ID_SERVICE);// android 8新增
        // FOREGROUND_SERVICE_ID 是通知的唯一标识
        context.startForeground(FOREGROUND_SERVICE_ID, builder.build());
    }


    /**
     * 隐藏前台服务显示的通知
     *
     * @param context
     */
    private static void hideStartForeground(Service context) {
        try {
            NotificationManager notificationManager = (NotificationManager) RootApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            // 移除对当前服务的前台服务的设置标识,
            // true表示状态栏通知也会被清除，false则不会
            context.stopForeground(true);
            // 取消通知
            notificationManager.cancel(FOREGROUND_SERVICE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
