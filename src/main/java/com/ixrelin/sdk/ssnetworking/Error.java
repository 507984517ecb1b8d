/*
 * Wraps an ErrorType so failures can be passed to callbacks as a single object.
 */
package com.ixrelin.sdk.ssnetworking;

/**
 * 请求失败时交给 Callback.onError 的错误
 */
public class Error {

    public ErrorType mType;

    public Error(ErrorType type) {
        this.mType = type;
    }
}
