/*
 * Builds a GET request from the shared url, headers, params and tag, leaving every body field
 * null.
 */
package com.ixrelin.sdk.ssnetworking.request.builder;

import com.ixrelin.sdk.ssnetworking.HttpMethod;
import com.ixrelin.sdk.ssnetworking.request.Request;

/**
 * GET 请求, 参数拼在 url 上
 */
public class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {

    @Override
    public Request build() {
        return new Request(url, HttpMethod.GET, headers, params, tag, null, null, null);
    }
}
