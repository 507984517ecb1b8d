/*
 * Pays through the Alipay SDK. pay pulls the signed order string out of the server's JSON and runs
 * PayTask.payV2 on an AsyncTask background thread. The returned status is then mapped onto the
 * caller's PayResultListener on the main thread. The shared singleton keeps the latest listener in
 * a field, so if pay is called again before the first payment finishes, the first result goes to
 * the newer listener.
 */
package com.ixrelin.esong.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ixrelin.sdk.payment.alipay.PayResult;
import com.ixrelin.sdk.payment.paytools.IPay;
import com.ixrelin.sdk.payment.paytools.PayResultListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付类
 */
public class CusAlipay implements IPay {

    private static CusAlipay instance;
    private PayResultListener mListener;

    private CusAlipay() {

    }

    public static CusAlipay getInstance() {
        if (instance == null) {
            instance = new CusAlipay();
        }
        return instance;
    }

    @Override
    public void pay(final Activity act, String data_Order, final PayResultListener listener) {
        String alipayInfo = null;

        try {

            JSONObject jsonObject = new JSONObject(data_Order);
            jsonObject.optString("sign");
            alipayInfo = jsonObject.optString("orderString");
            jsonObject.optString("sign_type");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.mListener = listener;
        // A missing "orderString" key and JSON that fails to parse both leave alipayInfo empty. In
        // either case the failure is reported at once and no payment starts.
        if (TextUtils.isEmpty(alipayInfo)) {
            this.mListener.onFail("支付参数错误!");
            return;
        }

        new AsyncTask<String, String, Map<String, String>>() {

            @Override
            protected Map<String, String> doInBackground(String... params) {

                // payV2 is a blocking call, which is why it runs in doInBackground rather than on
                // the main thread. The true argument asks the SDK to show its loading indicator.
                PayTask aliPay = new PayTask(act);
                SSLogManager.e("CusAlipay", "请求参数：" + params[0]);
                Map<String, String> result = aliPay.payV2(params[0], true);

                return result;
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                super.onPostExecute(result);
                SSLogManager.e("CusAlipay", result.toString());
                if (mListener != null) {

                    PayResult payResult = new PayResult(result);
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" maps to success, "6001" to cancel and "8000" to a
                    // pending-confirmation failure. Every other value, including a missing one,
                    // maps to a plain failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        mListener.onSucc();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        mListener.onCancel();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        mListener.onFail("支付结果待确认");
                    } else {
                        mListener.onFail("支付失败");
                    }

                }
            }
        }.execute(alipayInfo);
    }

    public String getSignType() {
        return "sign_type=\"RSA\"";
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //do  nothing
    }
}
