/*
 * Starts WeChat app payments from a JSON order string and relays the outcome to a listener. One
 * shared instance holds the app id read from resources, the SDK handle and the latest listener.
 * pay initializes the handle on first use, checks the input and the installed client, then sends a
 * PayReq. sendReq only hands the request over, so the listener learns the result later through
 * onSucc, onCancel or onFail, which forward to whichever listener the most recent pay call stored.
 */
package com.ixrelin.sdk.payment.wxpay;

import android.app.Activity;
import android.content.Intent;

import com.ixrelin.sdk.payment.paytools.IPay;
import com.ixrelin.sdk.payment.paytools.PayResultListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPay implements IPay {
    private static WXPay instance = null;

    public static final String WX_APP_ID = "WX_APP_ID";

    private final String TAG = "WXPay";

    private String appId;

    IWXAPI api;

    private PayResultListener mListener;

    private WXPay() {
    }

    /**
     * Created on the first call and reused afterwards, so every caller shares appId, api and
     * mListener.
     */
    public static WXPay getInstance() {
        if (instance == null) {
            instance = new WXPay();
        }
        return instance;
    }

    public void init(Activity context) {
        // Looks up a string resource named WX_APP_ID in the app's package. An id of 0 means no
        // such resource exists, so init throws instead of creating an API without an app id.
        int id = context.getResources().getIdentifier(WX_APP_ID, "string", context.getApplication().getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("wx appId not found !");
        }
        appId = context.getResources().getString(id);
        api = WXAPIFactory.createWXAPI(context, appId);
    }

    @Override
    public void pay(Activity context, String info, PayResultListener listener) {
        // init runs only while api is still null; later calls reuse the registered handle.
        if (api == null) {
            init(context);
        }
        mListener = listener;
        if (info == null || info.length() == 0) {
            mListener.onFail("支付参数错误!");
            return;
        }
        try {
            JSONObject json = new JSONObject(info);

            if (!api.isWXAppInstalled()) {
                mListener.onFail("未安装微信客户端");
            } else if (api.getWXAppSupportAPI() >= 570425345) {
                // 微信客户端支持支付的最低 API 版本
                api.registerApp(appId);
                PayReq request = new PayReq();
                request.appId = json.optString("appId");
                request.partnerId = json.optString("partnerId");
                request.prepayId = json.optString("prepayId");
                request.nonceStr = json.optString("nonceStr");
                // A string timeStamp is kept as it is, while a numeric one goes through optInt, so
                // 1234 becomes "1234".
                if (json.opt("timeStamp") instanceof String) {
                    request.timeStamp = json.optString("timeStamp");
                } else {
                    request.timeStamp = json.optInt("timeStamp") + "";
                }
                request.packageValue = json.optString("packageValue");
                request.sign = json.optString("sign");
                api.sendReq(request);
            } else {
                mListener.onFail("当前版本不支持");
            }
        } catch (JSONException e) {
            // Malformed JSON fails like missing parameters.
            e.printStackTrace();
            mListener.onFail("支付参数错误!");
        }

    }

    public void onSucc() {
        if(mListener != null) {
            mListener.onSucc();
        }
    }

    public void onCancel(){
        if(mListener != null) {
            mListener.onCancel();
        }
    }

    public void onFail(String message){
        if(mListener != null) {
            mListener.onFail(message);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
