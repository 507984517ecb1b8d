/*
 * Connects the GeTui push SDK to the app: it stores the device client id, turns transparent
 * messages into NotifyEntity objects and hands each one to the web pages. init registers a
 * listener that saves a non-empty client id in preferences and posts ReceiveClientIdEvent. Message
 * payloads are parsed as JSON and passed to handlePushInfo, which can also show a system
 * notification. Both arriving messages and notification clicks go through callJs, and the entity's
 * click flag tells pages which path it came by. When no activity is on top, the JSON starts the
 * splash page instead of going out as an EventBus event.
 */
package com.ixrelin.esong.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.config.SSPreference;
import com.ixrelin.esong.entity.NotifyEntity;
import com.ixrelin.esong.event.PushEvent;
import com.ixrelin.esong.event.ReceiveClientIdEvent;
import com.ixrelin.esong.utils.AppUtils;
import com.ixrelin.restructure.sdk.getui.GeTuiPushManager;
import com.ixrelin.restructure.sdk.getui.entity.TransmitMessage;
import com.ixrelin.restructure.sdk.getui.listener.GeTuiPushListener;
import com.ixrelin.restructure.sdk.getui.utils.GeTuiLogUtil;
import com.ixrelin.restructure.sdk.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class SSPushManager {
    private final static String TAG = "SSPushManager";
    private static SSPushManager mInstance;
    private GeTuiPushListener mPushListener;

    private SSPushManager() {

    }

    public static SSPushManager getInstance() {
        if (mInstance == null) {
            synchronized (SSPushManager.class) {
                if (mInstance == null) {
                    mInstance = new SSPushManager();
                }
            }
        }
        return mInstance;
    }

    public void init(final Context context) {
        GeTuiPushManager.getInstance().init(context.getApplicationContext());
        // Each page calls init: the listener of an earlier call is replaced, not added to.
        GeTuiPushManager.getInstance().unregisterGeTuiPushListener(mPushListener);
        mPushListener = new GeTuiPushListener() {
            @Override
            public void onReceiveClientId(String clientId) {
                SSLogManager.d(TAG, "clientId: " + clientId);
                if (TextUtils.isEmpty(clientId)) {
                    return;
                }
                SSPreference.getInstance(context.getApplicationContext()).setGeTuiClientId(clientId);
                EventBus.getDefault().post(new ReceiveClientIdEvent(clientId));
            }

            @Override
            public void onReceiveTransmitMessage(TransmitMessage message) {
                GeTuiLogUtil.log_d(TAG + "getui data : " + message);
                // A null message or payload is dropped; the payload bytes are decoded with the
                // platform's default charset.
                if (Objects.isNull(message) || message.getPayload() == null) {
                    return;
                }
                final String messageStr = new String(message.getPayload());
                if (TextUtils.isEmpty(messageStr)) {
                    return;
                }
                SSLogManager.e(TAG, "push data = " + messageStr);
                // Malformed JSON makes Gson throw, and the exception is only printed, so a bad
                // message produces neither a notification nor a page event.
                try {
                    Gson gson = new Gson();
                    NotifyEntity entity = gson.fromJson(messageStr, NotifyEntity.class);
                    handlePushInfo(entity);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        GeTuiPushManager.getInstance().registerGeTuiPushListener(mPushListener);
    }


    /**
     * 处理推送信息
     */
    private void handlePushInfo(final NotifyEntity entity) {
        if (entity == null) {
            return;
        }
        // The notification is shown only when the entity asks for one, but the page gets the
        // message either way.
        if (entity.isShow()) {
            NotifyManager.getInstance().showNotification(RootApplication.getInstance().getApplicationContext(), entity);
        }

        // click is false for a message that just arrived and true for one from
        // onNotificationClick. callJs serializes the entity after this, so the flag is part of the
        // JSON.
        entity.setClick(false);
        callJs(entity);
    }


    /**
     * 点击推送信息
     */
    public void onNotificationClick(Context context, NotifyEntity entity) {
        if (entity == null) {
            return;
        }
        entity.getSslink();
        entity.setClick(true);
        callJs(entity);
    }


    /**
     * 将推送消息交给页面处理，无页面时启动闪屏页
     */
    private void callJs(NotifyEntity entity) {
        String json = new Gson().toJson(entity);
        // With no activity on top, no page is listening for PushEvent, so the JSON goes to the
        // splash page to start the app.
        if (SSActivityManager.getInstance().getActivityLifecycle().getTopActivity() == null) {
            AppUtils.launchSplashPage(json);
        } else {
            EventBus.getDefault().post(new PushEvent(json));
        }
    }
}
