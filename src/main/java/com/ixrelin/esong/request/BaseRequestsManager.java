/*
 * Base for request helpers. A subclass builds a request with the tag given at construction and
 * calls enqueue. enqueue copies every header from HeaderManager onto the builder, builds the
 * request, and queues it on SSRequestManager's shared networking instance. The static cancel
 * passes a tag to that same queue. The URL helpers prefix a path with a base address from
 * BaseUrlConfig.
 */
package com.ixrelin.esong.request;

import com.ixrelin.esong.constants.BaseUrlConfig;
import com.ixrelin.sdk.ssnetworking.callback.Callback;
import com.ixrelin.sdk.ssnetworking.request.builder.RequestBuilder;

import java.util.HashMap;
import java.util.Iterator;

public class BaseRequestsManager {

    public Object tag;

    public BaseRequestsManager(Object tag) {

        this.tag = tag;
    }
    
    /**
     * 调网络请求封装 统一封装公共请求参数
     */
    public void enqueue(RequestBuilder builder, Callback responseCallback) {

        // Headers must be applied before build(), because the built request is the object that
        // gets queued.
        wrapCommonParams(builder);
        SSRequestManager.getInstance().getQueue().enqueue(builder.build(), responseCallback);
    }

    private void wrapCommonParams(RequestBuilder reqBuilder) {

        HashMap<String, String> headers = HeaderManager.getInstance().getHeaders();
        Iterator iterator = headers.keySet().iterator();
        String tempKey;
        while (iterator.hasNext()) {
            tempKey = (String) iterator.next();
            reqBuilder.header(tempKey, headers.get(tempKey));
        }
    }

    public static void cancel(Object tag) {

        SSRequestManager.getInstance().getQueue().cancel(tag);
    }
    
    /**
     * The path is appended with no separator: "/api/app/check/update" relies on its own leading
     * slash after the configured base.
     */
    protected String getApiUrl(String url) {

        return BaseUrlConfig.getApiUrl() + url;
    }
    
    protected String getEasyApiUrl(String url) {

        return BaseUrlConfig.getEasyApiUrl() + url;
    }
}
