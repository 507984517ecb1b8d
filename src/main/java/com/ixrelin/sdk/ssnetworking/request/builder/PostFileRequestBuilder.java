/*
 * Collects upload files by form field name and builds a POST_FILE request that carries them along
 * with the shared url, headers, params and tag.
 */
package com.ixrelin.sdk.ssnetworking.request.builder;

import com.ixrelin.sdk.ssnetworking.HttpMethod;
import com.ixrelin.sdk.ssnetworking.request.Request;

import java.io.File;
import java.util.HashMap;

/**
 * multipart 上传: 参数作表单字段, 文件按字段名上传
 */
public class PostFileRequestBuilder extends RequestBuilder<PostFileRequestBuilder> {

    /**
     * This map is handed to the Request itself, so files added after build() also appear in that
     * request.
     */
    private HashMap<String, File> files = new HashMap<>();

    /**
     * 同名字段后加入的文件覆盖先前的
     */
    public PostFileRequestBuilder file(String key, File file) {
        files.put(key, file);
        return this;
    }

    @Override
    public Request build() {
        return new Request(url, HttpMethod.POST_FILE, headers, params, tag, null, null, files);
    }
}
