/*
 * Receives the push SDK's callbacks once GeTuiPushManager.init has registered this service, and
 * logs each one through GeTuiLogUtil. Only two callbacks go any further: the client id and the
 * transmit message. Both are handed to the GeTuiPushManager singleton, which passes them on to its
 * listeners. The pid, online state, command results, notification arrivals and notification clicks
 * are logged and go nowhere else.
 */
package com.ixrelin.restructure.sdk.getui;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ixrelin.restructure.sdk.getui.entity.TransmitMessage;
import com.ixrelin.restructure.sdk.getui.utils.GeTuiLogUtil;

/**
 * 个推推送消息接受类
 */

public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {

        GeTuiLogUtil.log_i("onReceiveServicePid : " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {

        // The message is built even when the SDK passes null. In that case listeners get an
        // instance with none of its four fields set, not null.
        TransmitMessage transmitMessage = new TransmitMessage();
        if (gtTransmitMessage != null) {
            transmitMessage.setTaskId(gtTransmitMessage.getTaskId());
            transmitMessage.setMessageId(gtTransmitMessage.getMessageId());
            transmitMessage.setPayloadId(gtTransmitMessage.getPayloadId());
            transmitMessage.setPayload(gtTransmitMessage.getPayload());
        }

        GeTuiLogUtil.log_i("onReceiveMessageData : " + transmitMessage);

        // The same instance reaches every registered listener, so a listener that changes it
        // affects the ones called after it.
        GeTuiPushManager.getInstance().onReceiveTransmitMessage(transmitMessage);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {

        GeTuiLogUtil.log_i("onReceiveClientId : " + clientId);

        // Neither this class nor the manager checks the id, so listeners get it exactly as it
        // arrived, null included.
        GeTuiPushManager.getInstance().onReceiveClientId(clientId);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

        GeTuiLogUtil.log_i("onReceiveOnlineState : " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

        GeTuiLogUtil.log_i("onReceiveCommandResult : " + gtCmdMessage.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

        // Arrival logs the title and click logs the content; a null message logs the text null in
        // both cases.
        GeTuiLogUtil.log_i("onNotificationMessageArrived : " + (gtNotificationMessage == null ? "null" : gtNotificationMessage.getTitle()));
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

        GeTuiLogUtil.log_i("onNotificationMessageClicked : " + (gtNotificationMessage == null ? "null" : gtNotificationMessage.getContent()));
    }
}
