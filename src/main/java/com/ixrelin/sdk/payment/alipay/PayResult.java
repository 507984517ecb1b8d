/*
 * Reads the resultStatus entry out of the raw result map. A null map, or a map without that key,
 * leaves the status null.
 */
package com.ixrelin.sdk.payment.alipay;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 返回结果的解析：resultStatus（9000 成功、8000 处理中、6001 取消等）。
 * 结果为 null 时它为 null。
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // Map keys are unique, so at most one entry matches. The key comparison is exact and
        // case-sensitive.
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            if ("resultStatus".equals(entry.getKey())) {
                resultStatus = entry.getValue();
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
