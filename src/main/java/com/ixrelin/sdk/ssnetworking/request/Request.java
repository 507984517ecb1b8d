/*
 * Holds everything one request carries in final fields, filled in by a builder's build() and read
 * through plain accessors. Which fields are set depends on the method: GET leaves content,
 * mediaType and files null, POST_STRING fills content and mediaType, and POST_FILE fills files.
 */
package com.ixrelin.sdk.ssnetworking.request;

import com.ixrelin.sdk.ssnetworking.HttpMethod;
import com.ixrelin.sdk.ssnetworking.HttpParams;

import java.io.File;
import java.util.HashMap;

/**
 * 一次请求的全部内容, 由 RequestBuilder 生成
 */
public class Request {

    private final String url;
    private final HttpMethod method;
    /**
     * Values are typed Object, though the builder's header method only puts strings.
     */
    private final HashMap<String, Object> headers;
    private final HttpParams params;
    private final Object tag;
    /**
     * POST_STRING 的文本内容及其类型
     */
    private final String content;
    private final String mediaType;
    /**
     * POST_FILE 的文件, 键为表单字段名
     */
    private final HashMap<String, File> files;

    /**
     * The header map, params and files are kept as passed, not copied, so changing the builder
     * after build() also changes this request.
     */
    public Request(String url, HttpMethod method, HashMap<String, Object> headers, HttpParams params, Object tag,
                   String content, String mediaType, HashMap<String, File> files) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.params = params;
        this.tag = tag;
        this.content = content;
        this.mediaType = mediaType;
        this.files = files;
    }

    public String url() {
        return url;
    }

    public HttpMethod method() {
        return method;
    }

    public HashMap<String, Object> headers() {
        return headers;
    }

    public HttpParams params() {
        return params;
    }

    public Object tag() {
        return tag;
    }

    public String content() {
        return content;
    }

    public String mediaType() {
        return mediaType;
    }

    public HashMap<String, File> files() {
        return files;
    }
}
