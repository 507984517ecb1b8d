/*
 * Generic answer holder with setters only, where T is the type of the data payload.
 */
package com.ixrelin.esong.entity;

/**
 * Answer handed to the page as Gson JSON: {status, err, data}. status starts at 200 (success), so an
 * entity returned untouched reports success.
 */
public class JSBridgeCallbackEntity<T> {
    private int status = 200;
    /**
     * err and data stay null unless set, so an answer left as it is carries only status 200.
     */
    private String err;
    private T data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setData(T data) {
        this.data = data;
    }
}
