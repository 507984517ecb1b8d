/*
 * Central entry point of the push module. init registers a watchdog activity through reflection,
 * starts the SDK with GeTuiPushService, and sends its callbacks to GeTuiIntentService. That
 * service then calls onReceiveClientId and onReceiveTransmitMessage here, and each event is fanned
 * out to the shared listener list in registration order. sendFeedbackMessage hands a receipt
 * straight to the SDK and returns the SDK's answer.
 */
package com.ixrelin.restructure.sdk.getui;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.ixrelin.restructure.sdk.getui.entity.TransmitMessage;
import com.ixrelin.restructure.sdk.getui.listener.GeTuiPushListener;
import com.ixrelin.restructure.sdk.getui.utils.GeTuiLogUtil;
import com.ixrelin.restructure.sdk.util.ExceptionUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 个推管理类
 */

public class GeTuiPushManager {

    /**
     * Created lazily by getInstance. It is volatile so that the double-checked lock publishes a
     * fully built object to other threads.
     */
    private volatile static GeTuiPushManager instance = null;

    /**
     * Kept in registration order; a listener added twice is called twice, and each unregister
     * removes one copy. Copy-on-write, so the push thread can dispatch while the UI thread
     * registers or unregisters.
     */
    private List<GeTuiPushListener> geTuiPushListeners = new CopyOnWriteArrayList<>();

    private GeTuiPushManager() {

    }

    public static GeTuiPushManager getInstance() {

        // The first check skips locking once the instance exists. The second, inside the lock,
        // stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (GeTuiPushManager.class) {
                if (instance == null) {
                    instance = new GeTuiPushManager();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化推送
     * @param context context
     */
    public void init(Context context) {

        // 注册WatchDogActivity
        handleWatchDog(context);

        // 个推SDK初始化
        PushManager.getInstance().initialize(context, GeTuiPushService.class);

        // 注册自定义的个推消息接收服务
        PushManager.getInstance().registerPushIntentService(context, GeTuiIntentService.class);

        GeTuiLogUtil.log_i("init!!!");
    }

    /**
     * 添加推送监听器
     * @param listener 推送监听器
     */
    public void registerGeTuiPushListener(GeTuiPushListener listener) {

        // A null listener is ignored, which keeps null entries out of the dispatch loops.
        if (listener != null) {
            geTuiPushListeners.add(listener);
        }
    }

    /**
     * 移除推送监听器
     * @param listener 推送监听器
     */
    public void unregisterGeTuiPushListener(GeTuiPushListener listener) {

        // Removing a listener that was never registered leaves the list unchanged.
        if (listener != null) {
            geTuiPushListeners.remove(listener);
        }
    }

    /**
     * 接受clientID回调
     * @param clientId : 个推clientID
     */
    public void onReceiveClientId(String clientId) {

        // The loop walks a snapshot, so a listener that unregisters itself during its callback
        // does not disturb this pass. An exception thrown by one listener stops delivery to the
        // rest and propagates to the caller.
        for (GeTuiPushListener listener : geTuiPushListeners) {

            listener.onReceiveClientId(clientId);
        }
    }

    /**
     * 接受透传回调
     * @param transmitMessage 透传信息实体类
     */
    public void onReceiveTransmitMessage(TransmitMessage transmitMessage) {

        // Dispatches the same way as client ids, and every listener receives the same message
        // object.
        for (GeTuiPushListener listener : geTuiPushListeners) {

            listener.onReceiveTransmitMessage(transmitMessage);
        }
    }

    /**
     * 回执发送
     * @param context context
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {

        GeTuiLogUtil.log_i("sendFeedbackMessage : taskid " + taskid + " messageid " + messageid + " actionid " + actionid);
        // No argument is checked here; the SDK's own result is the return value.
        return PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, actionid);
    }

    /**
     * 通过反射调用PushManager.registerPushActivity注册WatchDogActivity
     */
    public void handleWatchDog(Context context) {

        try {
            // getDeclaredMethod finds the method whatever its access level, and setAccessible lets
            // it be invoked even when it is not public.
            Method method = PushManager.class.getDeclaredMethod("registerPushActivity", Context.class, Class.class);
            method.setAccessible(true);
            // The application context is passed, which outlives any activity the caller may have
            // supplied.
            method.invoke(PushManager.getInstance(), context.getApplicationContext(), WatchDogActivity.class);
        } catch (Throwable t) {
            // Any failure is logged and swallowed, including a missing method or a null context,
            // so init still goes on to initialize the SDK.
            GeTuiLogUtil.log_e(ExceptionUtils.getStackTraceAsString(t));
        }
    }
}
