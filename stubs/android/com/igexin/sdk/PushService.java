/*
 * Stand-in for the GeTui push SDK (com.getui:gtsdk), which the registry does not serve: the
 * service class the app subclasses (GeTuiPushService) and hands to PushManager.initialize. The
 * real one keeps the push connection; here there is none, so the service offers no binding.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
