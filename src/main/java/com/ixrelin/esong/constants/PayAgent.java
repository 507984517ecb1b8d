/*
 * Fixed mapping from each payment channel to a numeric id.
 */
package com.ixrelin.esong.constants;

/**
 * 支付渠道
 * The id is the payType the page sends with esong.toRecharge; SSPaymentManager picks the handler
 * by it.
 */
public enum PayAgent {
    WEIXIN_APP(1),          // 微信App支付
    ALIPAY_WS(2);           // 支付宝支付

    /**
     * Must match the payType numbers the page sends, or no handler is chosen.
     */
    private final int id;

    PayAgent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
