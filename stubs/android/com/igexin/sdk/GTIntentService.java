/*
 * Stand-in for the GeTui push SDK (com.getui:gtsdk), which the registry does not serve: the
 * service whose callbacks the app's GeTuiIntentService overrides. Without a push connection
 * nothing calls them on its own; tests play the push service by calling them directly.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Process id of the push service. */
    public abstract void onReceiveServicePid(Context context, int pid);

    /** Pass-through (透传) message. */
    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    /** Client id assigned to this device. */
    public abstract void onReceiveClientId(Context context, String clientId);

    /** Push connection went online or offline. */
    public abstract void onReceiveOnlineState(Context context, boolean online);

    /** Result of a command sent to the push service. */
    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    /** A notification message arrived. */
    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    /** A notification message was tapped. */
    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);
}
