/*
 * Stand-in for the GeTui push SDK (com.getui:gtsdk), which the registry does not serve: only the
 * members GeTuiPushManager calls. No GeTui connection can be opened here, so no client id or
 * message ever arrives from it; the app's GTIntentService callbacks are reached only by whoever
 * calls them directly (tests play the push service that way).
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static volatile PushManager instance;

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts nothing: there is no push service to connect to, so no client id will be assigned.
     */
    public void initialize(Context context, Class<?> userServiceClass) {
    }

    /**
     * Nothing is registered: without a push connection there are no messages to hand to the
     * intent service.
     */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
    }

    /**
     * There is no push server to take the receipt, so it is never sent.
     *
     * @return false, the receipt was not sent
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
