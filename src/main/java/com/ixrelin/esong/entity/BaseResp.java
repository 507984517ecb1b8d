/*
 * Plain data holder with a getter and setter for each field. data stays a Gson JsonElement, so one
 * class fits every response and each caller parses the payload shape it expects.
 */
package com.ixrelin.esong.entity;

import com.google.gson.JsonElement;

/**
 * Common envelope of server responses and of some bridge answers: {status, err, data}; data is kept
 * as raw JSON for the caller to parse.
 */
public class BaseResp {
    private int status;
    private String err;
    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }
}
