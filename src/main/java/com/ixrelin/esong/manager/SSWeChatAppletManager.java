/*
 * Wraps the WeChat open SDK for two actions: opening an enterprise customer-service chat and
 * sharing a mini program. Both use the one IWXAPI held by the singleton. openWeChatCustomerService
 * creates it through init only when none exists, while share always replaces it with a new one
 * registered under the app id. share also registers a receiver on the application context, only
 * once, which registers the app again when WeChat sends its refresh broadcast.
 */
package com.ixrelin.esong.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixrelin.esong.entity.WXShareEntity;
import com.ixrelin.esong.factory.WeChatShareFactory;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;

public class SSWeChatAppletManager {
    public final static String TAG = "SSWeChatAppletManager";

    /**
     * Return codes of openWeChatCustomerService: WeChat not installed, WeChat too old or the call
     * failed, and request sent.
     */
    public final static int ERROR_UNINSTALLED = 1;
    public final static int ERROR_UNWECHAT = 2;
    public final static int SUCCEED_OPEN = 200;

    private static volatile SSWeChatAppletManager instance;
    private IWXAPI api;
    private BroadcastReceiver refreshReceiver;

    private SSWeChatAppletManager() {

    }

    public static SSWeChatAppletManager getInstance() {
        if (instance == null) {
            synchronized (SSWeChatAppletManager.class) {
                if (instance == null) {
                    instance = new SSWeChatAppletManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the API object for appId and returns true; it does not register the app. If creation
     * throws, api keeps its previous value and false is returned.
     */
    public boolean init(Context context, String appId) {
        try {
            api = WXAPIFactory.createWXAPI(context, appId);
            Log.i(TAG, "init appId = " + appId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 打开企业客服界面
     *
     * @param appId   微信 AppID
     * @param corpId  企业号ID
     * @param url     客服URL
     */
    public int openWeChatCustomerService(Context context, String appId, String corpId, String url) {
        // An existing api is reused even when it was built for a different appId, for example by
        // share.
        if (api == null) {
            init(context, appId);
        }
        if (!api.isWXAppInstalled()) {
            return ERROR_UNINSTALLED;
        }
        try {
            //判断是否支持打开企业客服接口
            if (api.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                // The request is sent only when the installed WeChat reports an API level of at
                // least SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT. SUCCEED_OPEN means the request went
                // out, not that the chat opened.
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = corpId;
                req.url = url;
                api.sendReq(req);
                return SUCCEED_OPEN;
            } else {
                return ERROR_UNWECHAT;
            }
        } catch (Exception ex) {
            // Any exception while checking or sending also maps to ERROR_UNWECHAT.
            ex.printStackTrace();
            return ERROR_UNWECHAT;
        }

    }

    /**
     * 分享小程序
     */
    public void share(Context context, WXShareEntity entity) {
        // A null entity returns before any logging or API work.
        if (entity == null) {
            return;
        }
        Log.i(TAG, "share!!");

        try {
            // Each share builds and registers a new api, which later customer-service calls then
            // reuse, since they create one only when none exists.
            api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
            api.registerApp("YOUR_WX_APP_ID");

            // When WeChat broadcasts a refresh, the app is registered again so the share link
            // stays valid. One receiver, on the application, serves every later share.
            if (refreshReceiver == null) {
                refreshReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        api.registerApp("YOUR_WX_APP_ID");
                    }
                };
                context.getApplicationContext().registerReceiver(refreshReceiver,
                        new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
            }
            // WeChatShareFactory builds and sends the share request from the entity. Any exception
            // is printed and swallowed, and the caller gets no result.
            WeChatShareFactory.sendReq(context, entity, api);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
