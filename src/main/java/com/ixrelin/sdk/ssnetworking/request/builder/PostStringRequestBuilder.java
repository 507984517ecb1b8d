/*
 * Holds a text body and its media type string and builds a POST_STRING request from them plus the
 * shared builder fields.
 */
package com.ixrelin.sdk.ssnetworking.request.builder;

import com.ixrelin.sdk.ssnetworking.HttpMethod;
import com.ixrelin.sdk.ssnetworking.request.Request;

/**
 * POST 一段文本(如 json), 按 mediaType 原样作为请求体发送
 */
public class PostStringRequestBuilder extends RequestBuilder<PostStringRequestBuilder> {

    /**
     * Both fields stay null until they are set; build() passes them on as they are.
     */
    private String content;
    private String mediaType;

    public PostStringRequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    /**
     * 如 "application/json; charset=utf-8"
     */
    public PostStringRequestBuilder mediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public Request build() {
        return new Request(url, HttpMethod.POST_STRING, headers, params, tag, content, mediaType, null);
    }
}
