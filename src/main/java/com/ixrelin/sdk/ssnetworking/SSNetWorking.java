/*
 * Entry point for making requests. A Builder collects the client and its settings, and build
 * pushes those settings into the client. Each enqueue first posts onStart through the shared
 * Platform, then hands the request, platform and callback to the client, which delivers the
 * remaining callbacks through that same platform.
 */
package com.ixrelin.sdk.ssnetworking;

import com.ixrelin.sdk.ssnetworking.callback.Callback;
import com.ixrelin.sdk.ssnetworking.request.Request;

/**
 * 网络请求入口: 持有一个 HttpClient, 所有回调经 Platform 在主线程执行
 */
public class SSNetWorking {

    /**
     * Every request and cancel call goes through this client.
     */
    private final HttpClient<?> mClient;

    private final Platform mPlatform;

    private SSNetWorking(Builder builder) {
        // setClient must be called before build; a null client throws NullPointerException at the
        // next line.
        mClient = builder.mClient;
        // 须在客户端首次使用前设置, OkHttpClient 只在第一次 getClient 时读取这些配置
        mClient.setTimeOut(builder.mTimeOut);
        mClient.enableCookies(builder.mCookiesEnabled);
        mClient.setLogger(builder.mLogger);
        mPlatform = new Platform();
    }

    /**
     * 异步请求. onStart 先于请求抛到主线程, 因此总在 onProgress/onResponse/onError/onFinish 之前执行
     */
    public void enqueue(Request request, final Callback callback) {
        // A null callback is allowed: no onStart is posted, and null is passed on to the client.
        if (callback != null) {
            mPlatform.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
        // The client receives the same Platform, so all of its callbacks share the main-thread
        // queue that onStart is already in.
        mClient.enqueue(request, mPlatform, callback);
    }

    /**
     * 取消所有带有该 tag 的请求, 被取消的请求不再回调
     */
    public void cancel(Object tag) {
        mClient.cancel(tag);
    }

    public static class Builder {

        private HttpClient<?> mClient;

        /**
         * 毫秒
         */
        private long mTimeOut = 10 * 1000;

        private boolean mCookiesEnabled;

        private Logger mLogger;

        public Builder setClient(HttpClient<?> client) {
            this.mClient = client;
            return this;
        }

        public Builder setTimeOut(long timeOut) {
            this.mTimeOut = timeOut;
            return this;
        }

        public Builder enableCookies(boolean enable) {
            this.mCookiesEnabled = enable;
            return this;
        }

        /**
         * 设置后输出请求与响应日志
         */
        public Builder enableLog(Logger logger) {
            this.mLogger = logger;
            return this;
        }

        public SSNetWorking build() {
            return new SSNetWorking(this);
        }
    }
}
