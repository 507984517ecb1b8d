/*
 * Base listener for one asynchronous request: the client calls parseResponse to turn the body into
 * T, then delivers onResponse or onError, followed by onFinish.
 */
package com.ixrelin.sdk.ssnetworking.callback;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class Callback<T> {

    /**
     * 开始请求
     */
    public void onStart(){};

    /**
     * 请求成功
     */
    public abstract void onResponse(T response);

    /**
     * 请求失败
     */
    public abstract void onError(com.ixrelin.sdk.ssnetworking.Error e);

    /**
     * 请求完成
     */
    public void onFinish(){};

    /**
     * 上传进度
     */
    public void onProgress(float progress) {}

    /**
     * 网络结果解析
     */
    public abstract T parseResponse(InputStream response, long length) throws IOException;

    /**
     * 获取泛型类型
     */
    public Type getType() {
        // Works only when the concrete subclass names T directly: new Callback<String>(){} gives
        // String, but a raw subclass returns a plain Class and the cast throws ClassCastException.
        Type superType = getClass().getGenericSuperclass();
        return ((ParameterizedType) superType).getActualTypeArguments()[0];
    }
}
