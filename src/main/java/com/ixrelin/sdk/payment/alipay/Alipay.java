/*
 * Alipay provider. pay reads sign, orderInfo and sign_type from a JSON string and builds the
 * Alipay order string. It then runs the SDK payment on a background task and reports the result
 * status to the listener on the main thread.
 */
package com.ixrelin.sdk.payment.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ixrelin.sdk.payment.paytools.IPay;
import com.ixrelin.sdk.payment.paytools.PayResultListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Alipay implements IPay{

    private static Alipay instance;
    /**
     * Shared by the singleton. A later pay call replaces it, and a pending task reports to
     * whichever listener is set when the task finishes.
     */
    private PayResultListener mListener;
    private Alipay(){}
    public static Alipay getInstance(){
        if(instance==null){
            instance = new Alipay();
        }
        return instance;
    }

    public void pay(Activity activity, String payInfo, PayResultListener mListener){

        String sign = null, orderInfo = null, signType = null;
        try {
            JSONObject jsonObject = new JSONObject(payInfo);
            sign = jsonObject.optString("sign");
            orderInfo = jsonObject.optString("orderInfo");
            signType = jsonObject.optString("sign_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.mListener = mListener;

        // These values stay null only when payInfo fails to parse, because optString returns an
        // empty string for a missing key.
        if (sign == null || orderInfo == null || signType == null) {
            mListener.onFail("支付参数错误!");
            return;
        }
        //先对sign进行转义
        try {
            // Encoding keeps the signature intact inside the query-like string; for example
            // "x+y/z=" becomes "x%2By%2Fz%3D".
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For orderInfo "a=1", encoded sign "x%2B" and signType "RSA2", this gives
        // a=1&sign="x%2B"&sign_type="RSA2".
        String ALIPAY_INFO = orderInfo
                + "&sign=\"" + sign + "\"&sign_type=\"" + signType + "\"";

        final String payInfoUrl = ALIPAY_INFO;

        AsyncTask<String, String, Map<String, String>> verifyAsyncTask = new AsyncTask<String, String, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(String... params) {
                // The SDK payment call blocks, so it runs in doInBackground, off the main thread.
                return new PayTask(activity).payV2(params[0], true);
            }

            @Override
            protected void onPostExecute(Map<String, String> resultMap) {
                super.onPostExecute(resultMap);
                if(Alipay.this.mListener!=null){
                    PayResult payResult = new PayResult(resultMap);
                    String receiptInfo = payResult.getResultStatus();
                    // "9000" maps to success, "6001" to cancel and "8000" to a
                    // pending-confirmation failure. Any other status, including null, maps to a
                    // plain failure.
                    if(TextUtils.equals(receiptInfo, "9000")){
                        Alipay.this.mListener.onSucc();
                    } else if(TextUtils.equals(receiptInfo, "6001")){
                        Alipay.this.mListener.onCancel();
                    }else if(TextUtils.equals(receiptInfo, "8000")){
                        Alipay.this.mListener.onFail("支付结果待确认");
                    } else{
                        Alipay.this.mListener.onFail("支付失败");
                    }
                }
            }
        };
        verifyAsyncTask.execute(payInfoUrl);
    }

    /**
     * Results come back through the return value of payV2, so forwarded activity results are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Returns a fixed quoted fragment, while pay takes its sign_type from payInfo instead.
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
