/*
 * Receives the WeChat SDK's answer to a payment. The SDK object parses the launching intent and
 * calls back onResp, which forwards success, cancel or failure to the WXPay singleton and closes
 * the page. The activity shows only a placeholder layout and finishes whenever the intent cannot
 * be handled.
 */
package com.ixrelin.esong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixrelin.esong.R;
import com.ixrelin.sdk.payment.wxpay.WXPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页：WeChat answers a PayReq by starting <applicationId>.wxapi.WXPayEntryActivity;
 * the result goes on to WXPay.onSucc/onCancel/onFail.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ixrelin.sdk.payment.wxpay.R.layout.activity_wx);
        // Built from the app id resource; handleIntent then dispatches to this activity's onReq or
        // onResp.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.WX_APP_ID));
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest answer when the activity is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are ignored, but the page is still finished.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WXPay.getInstance().onSucc();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                WXPay.getInstance().onCancel();
            } else {
                // An empty error text from WeChat is replaced by the app's own failure string.
                WXPay.getInstance().onFail(TextUtils.isEmpty(resp.errStr) ? getString(R.string.pay_fail) : resp.errStr);
            }
        }
        // Finishing after every response leaves no blank page over the app.
        finish();
    }
}
