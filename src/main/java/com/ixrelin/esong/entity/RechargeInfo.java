/*
 * Holds recharge parameters: an integer pay-channel id, and that channel's order kept as an
 * untyped JSON object. Only getters exist.
 */
package com.ixrelin.esong.entity;

import com.google.gson.JsonObject;

/**
 * Parameters of esong.toRecharge: payType is a PayAgent id, payInfo the order handed to that pay
 * channel, kept as raw JSON.
 */
public class RechargeInfo {

    private int payType;
    private JsonObject payInfo;

    public int getPayType() {
        return payType;
    }

    public JsonObject getPayInfo() {
        return payInfo;
    }
}
