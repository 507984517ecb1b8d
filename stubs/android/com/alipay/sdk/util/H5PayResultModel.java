/*
 * Stand-in for the Alipay SDK's H5PayResultModel (see com.alipay.sdk.app.PayTask): the result code
 * of an intercepted H5 payment and the URL the page goes on to.
 */
package com.alipay.sdk.util;

public class H5PayResultModel {

    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
