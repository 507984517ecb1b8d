/*
 * Sends a payment request to the WeChat or Alipay payment tool chosen by a pay-agent id, and
 * forwards activity results to the shared SSPayment. Both tools are fetched once, in the
 * constructor of the lazily created singleton.
 */
package com.ixrelin.esong.manager;

import android.app.Activity;
import android.content.Intent;

import com.ixrelin.esong.constants.PayAgent;
import com.ixrelin.sdk.payment.SSPayment;
import com.ixrelin.sdk.payment.paytools.IPay;
import com.ixrelin.sdk.payment.paytools.PayResultListener;
import com.ixrelin.sdk.payment.wxpay.WXPay;

import org.json.JSONObject;

public class SSPaymentManager {
    private static SSPaymentManager instance;
    private IPay mWxpay;
    private IPay mAlipay;

    private SSPaymentManager() {
        this.mWxpay = WXPay.getInstance();
        this.mAlipay = CusAlipay.getInstance();
    }

    public static SSPaymentManager getInstance() {
        if (instance == null) {
            instance = new SSPaymentManager();
        }
        return instance;
    }

    /**
     * An id that matches neither WEIXIN_APP nor ALIPAY_WS is ignored: no payment starts and the
     * listener is never called. payInfo is handed over as its JSON text.
     */
    public void pay(int payAgentId, Activity activity, JSONObject payInfo, PayResultListener listener) {
        IPay iPay = null;
        if (payAgentId == PayAgent.WEIXIN_APP.getId()) {
            iPay = mWxpay;
        } else if (payAgentId == PayAgent.ALIPAY_WS.getId()) {
            iPay = mAlipay;
        }
        if (iPay != null) {
            SSPayment.getInstance().pay(iPay, payInfo.toString(), activity, listener);
        }
    }

    /**
     * Every activity result is passed to SSPayment unchanged; nothing is filtered by request code
     * here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SSPayment.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
