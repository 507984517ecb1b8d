package com.ixrelin.sdk.payment.alipay;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 返回结果的解析：resultStatus（9000 成功、8000 处理中、6001 取消等）、
 * result（支付结果数据）、memo（说明文字）。结果为 null 时三项都为 null。
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            String key = entry.getKey();
            if ("resultStatus".equals(key)) {
                resultStatus = entry.getValue();
            } else if ("result".equals(key)) {
                result = entry.getValue();
            } else if ("memo".equals(key)) {
                memo = entry.getValue();
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
