/*
 * Shared base of the request builders. The static factories pick the concrete builder, the setters
 * fill the fields common to every request and return the concrete type, and each subclass's
 * build() turns those fields into a Request.
 */
package com.ixrelin.sdk.ssnetworking.request.builder;

import com.ixrelin.sdk.ssnetworking.HttpParams;
import com.ixrelin.sdk.ssnetworking.request.Request;

import java.util.HashMap;

/**
 * 请求构建基类, T 为具体的构建类, 便于链式调用
 */
public abstract class RequestBuilder<T extends RequestBuilder<T>> {

    protected String url;
    /**
     * A repeated header key replaces the earlier value.
     */
    protected HashMap<String, Object> headers = new HashMap<>();
    protected HttpParams params = new HttpParams();
    protected Object tag;

    public static GetRequestBuilder get() {
        return new GetRequestBuilder();
    }

    public static PostStringRequestBuilder postString() {
        return new PostStringRequestBuilder();
    }

    public static PostFileRequestBuilder postFile() {
        return new PostFileRequestBuilder();
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T header(String key, String value) {
        headers.put(key, value);
        return self();
    }

    public T param(String key, Object value) {
        params.put(key, value);
        return self();
    }

    /**
     * 用于 cancel(tag) 取消请求
     */
    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public abstract Request build();

    /**
     * The cast holds because every subclass names itself as T, as GetRequestBuilder does, so a
     * chain like url(...).param(...) keeps the subclass's own methods available.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
