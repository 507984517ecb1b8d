/*
 * Handles notification broadcasts. Every received action is logged, but only the notify-click
 * action is acted on: its serialized notification entity is handed to the push manager's click
 * handler.
 */
package com.ixrelin.esong.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrelin.esong.entity.NotifyEntity;
import com.ixrelin.esong.manager.SSLogManager;
import com.ixrelin.esong.manager.SSPushManager;

public class NotifyReceiver extends BroadcastReceiver {

	/** 应用NotificationBar被点击 */
	public static final String ACTION_NOTIFY_CLICK = "com.ixrelin.esong.notifyclick";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		SSLogManager.e("NotifyReceiver","NotifyReceiver onReceive action = " + action);
		if (ACTION_NOTIFY_CLICK.equals(action)) {
			// getSerializableExtra returns null when the "notify_info" extra is absent, and that
			// null is passed on as-is.
			NotifyEntity notifyEntity = (NotifyEntity) intent.getSerializableExtra("notify_info");
			SSPushManager.getInstance().onNotificationClick(context,notifyEntity);
		}
	}

}
