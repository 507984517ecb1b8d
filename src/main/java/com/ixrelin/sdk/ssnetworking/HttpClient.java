/*
 * Defines the base class that an HTTP implementation extends. Subclasses supply enqueue, cancel
 * and getClient, and they read the timeout, TLS, cookie and logger settings stored here.
 * SSNetWorking calls the setters once, at construction, before it sends any request.
 */
package com.ixrelin.sdk.ssnetworking;

import android.content.Context;

import com.ixrelin.sdk.ssnetworking.callback.Callback;
import com.ixrelin.sdk.ssnetworking.request.Request;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 网络请求的具体实现(如 OkHttp), T 为底层客户端类型.
 * 超时、cookie、日志由 SSNetWorking.Builder 在 build 时设置.
 */
public abstract class HttpClient<T> {

    /**
     * 超时时间, 毫秒
     */
    protected long mTimeOut;

    /**
     * 自定义 TLS, 两者都设置时才生效
     */
    protected SSLSocketFactory mSslSocketFactory;
    protected X509TrustManager mX509TrustManager;

    /**
     * This field is private, so subclasses read it through isCookiesEnabled.
     */
    private boolean mCookiesEnabled;

    private Logger mLogger;

    public HttpClient(Context context) {
    }

    /**
     * 发起异步请求, 结果通过 platform 回调给 callback
     */
    public abstract void enqueue(Request request, Platform platform, Callback callback);

    /**
     * 取消所有带有该 tag 的请求
     */
    public abstract void cancel(Object tag);

    /**
     * 底层客户端
     */
    public abstract T getClient();

    /**
     * The value is in milliseconds, with SSNetWorking.Builder's default of 10000.
     */
    public void setTimeOut(long timeOut) {
        this.mTimeOut = timeOut;
    }

    public void enableCookies(boolean enable) {
        this.mCookiesEnabled = enable;
    }

    public boolean isCookiesEnabled() {
        return mCookiesEnabled;
    }

    public void setLogger(Logger logger) {
        this.mLogger = logger;
    }

    /**
     * 为 null 时不输出日志
     */
    public Logger getLogger() {
        return mLogger;
    }
}
