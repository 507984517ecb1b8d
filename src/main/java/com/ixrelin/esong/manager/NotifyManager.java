/*
 * Posts an order-update notification built from a NotifyEntity. Tapping it sends a broadcast to
 * NotifyReceiver that carries the entity, instead of opening an activity directly. On Android O
 * and later the notification goes to a high-importance channel that is registered on every call.
 */
package com.ixrelin.esong.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixrelin.esong.R;
import com.ixrelin.esong.entity.NotifyEntity;
import com.ixrelin.esong.receivers.NotifyReceiver;

/**
 * <p>描述：消息通知</p>
 */
public class NotifyManager {

    private static NotifyManager instance;

    private NotifyManager() {
    }

    public static NotifyManager getInstance() {
        if (instance == null) {
            instance = new NotifyManager();
        }
        return instance;
    }

    /**
     * 显示通知
     */
    public void showNotification(Context context, NotifyEntity notifyEntity) {
            NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder;

            int notifyId = notifyEntity.getNotifyId();
            // Id 0 is replaced by 1, so entities without an id all share one slot and replace each
            // other.
            if (notifyId == 0) {
                notifyId = 1;
            }

            Intent intent = new Intent(context, NotifyReceiver.class);
            intent.setAction(NotifyReceiver.ACTION_NOTIFY_CLICK);
            intent.putExtra("notify_info", notifyEntity);
            // The notify id doubles as the PendingIntent request code. Different ids therefore
            // keep separate intents, while FLAG_UPDATE_CURRENT overwrites the extras of an
            // existing intent with the same id.
            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String channelId = "notify_channelId_order";
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "订单更新提醒", NotificationManager.IMPORTANCE_HIGH);
                // Creating a channel with an id that already exists does not duplicate it, which
                // lets this run on every notification.
                notifyMgr.createNotificationChannel(notificationChannel);

                builder = new NotificationCompat.Builder(context, channelId);
            } else {
                builder = new NotificationCompat.Builder(context);
            }
            builder.setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(notifyEntity.getTitle())
                    .setContentText(notifyEntity.getContent())
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(NotificationCompat.DEFAULT_ALL);


            // Posting with an id that is already shown replaces that notification rather than
            // adding another.
            notifyMgr.notify(notifyId, builder.build());
    }

}
