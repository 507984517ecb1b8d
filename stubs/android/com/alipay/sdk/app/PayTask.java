/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android:15.8.12, tried first).
 * The real payV2 and payInterceptorWithUrl pay through Alipay's servers (mobilegw.alipay.com) and
 * the Alipay app or its own pay screen; none of them can be reached here, so no payment can be
 * made. By the billing rule it answers unpaid: resultStatus 4000 (订单支付失败), no return URL.
 * Only a test's own call to answerNext gives the next payment another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String UNPAID = "4000";
    /** The mclient.alipay.com pages the SDK reads an order from. */
    private static final String[] H5_PAY_PAGES = {
            "https://mclient.alipay.com/cashier/mobilepay.htm", "https://mclient.alipay.com/service/rest.htm",
            "https://mclient.alipay.com/home/exterfaceAssign.htm", "https://mclient.alipay.com/w/trade_pay.do"};

    private static String nextStatus;
    private static String nextReturnUrl;

    /**
     * The activity is ignored. The SDK's PayTask uses it to show its pay screen.
     */
    public PayTask(Activity activity) {
    }

    /** Sets the answer of the next payment only (tests play Alipay with it). */
    public static synchronized void answerNext(String resultStatus, String returnUrl) {
        nextStatus = resultStatus;
        nextReturnUrl = returnUrl;
    }

    private static synchronized H5PayResultModel takeAnswer() {
        H5PayResultModel result = new H5PayResultModel(nextStatus == null ? UNPAID : nextStatus, nextReturnUrl == null ? "" : nextReturnUrl);
        nextStatus = null;
        nextReturnUrl = null;
        return result;
    }

    /** Answers {resultStatus, result, memo} at once. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // orderInfo and isShowPayLoading are ignored, and no screen is shown, unlike the SDK,
        // whose payV2 blocks until the user has finished paying.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", takeAnswer().getResultCode());
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    /**
     * Takes an Alipay H5 pay page (true) and answers through the callback from a worker thread, as
     * the SDK does; any other URL is left to the page (false).
     */
    public synchronized boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        // Only these four URL prefixes are matched. No loading view is shown whatever
        // isShowPayLoading says.
        for (String page : H5_PAY_PAGES) {
            if (url.startsWith(page)) {
                final H5PayResultModel result = takeAnswer();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPayResult(result);
                    }
                }).start();
                return true;
            }
        }
        return false;
    }
}
