/*
 * Adapts OkHttp to the SDK's HttpClient base. enqueue turns an SDK Request into an
 * okhttp3.Request, runs it asynchronously on a per-call copy of one lazily built client, and posts
 * onError, onResponse and onFinish through a Platform executor. getClient builds that client once
 * from the base class's timeout, SSL, cookie and logger settings. cancel finds calls by tag in the
 * shared dispatcher. mPlatform is a field overwritten by each enqueue, and the send helpers read
 * it when they run.
 */
package com.ixrelin.sdk.ssnetworking.client.okhttp;

import android.content.Context;

import com.ixrelin.sdk.ssnetworking.ErrorType;
import com.ixrelin.sdk.ssnetworking.HttpClient;
import com.ixrelin.sdk.ssnetworking.HttpMethod;
import com.ixrelin.sdk.ssnetworking.HttpParams;
import com.ixrelin.sdk.ssnetworking.Platform;
import com.ixrelin.sdk.ssnetworking.callback.Callback;
import com.ixrelin.sdk.ssnetworking.request.Request;
import com.ixrelin.sdk.ssnetworking.utils.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpClient extends HttpClient<okhttp3.OkHttpClient> {

    private static final String TAG = "OkHttpClient";
    private Context mContext;

    /**
     * Set on every enqueue and read later by the send helpers, so results go through the platform
     * passed to the most recent enqueue.
     */
    private Platform mPlatform;

    private Headers mOkHttpHeaders;

    /**
     * Built on the first getClient call and reused; enqueue derives per-call clients from it.
     */
    private okhttp3.OkHttpClient client;

    /**
     * The context is kept for the persistent cookie store that getClient creates.
     */
    public OkHttpClient(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void enqueue(Request request, final Platform platform, final Callback callback) {
        this.mPlatform = platform;
        final okhttp3.Request okRequest = buildRequest(request);

        // newBuilder shares the dispatcher and connection pool with the base client, so cancel,
        // which scans getClient().dispatcher(), still sees this call.
        okhttp3.OkHttpClient newClient = getClient().newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // As a network interceptor, this wraps the body of each network response in
                // ProgressResponseBody, together with the callback and platform, before parsing
                // reads it.
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), callback, mPlatform))
                        .build();
            }
        }).build();

        Call call = newClient.newCall(okRequest);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call reports nothing, not even onFinish; otherwise a NET error is
                // posted first and onFinish second.
                if(call != null && call.isCanceled()) {
                    return;
                }
                sendFailResult(callback, new com.ixrelin.sdk.ssnetworking.Error(com.ixrelin.sdk.ssnetworking.ErrorType.NET));
                sendFinishResult(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if(call != null && call.isCanceled()) {
                        return;
                    }
                    if (response == null) {
                        sendFailResult(callback, new com.ixrelin.sdk.ssnetworking.Error(ErrorType.NET));
                        return;
                    }
                    // Non-success codes map as follows: 405 gives METHOD_NOT_ALLOWED, any other
                    // 4xx such as 404 gives URL_NOT_EXIST, and 5xx gives SERVER. A code outside
                    // 400–599, such as 304, posts no error, so only onFinish is delivered.
                    if(!response.isSuccessful()) {
                        int code = response.code();
                        if(code >= 400 && code < 500) {
                            if(code == 405) { //请求的方法不被允许
                                sendFailResult(callback, new com.ixrelin.sdk.ssnetworking.Error(com.ixrelin.sdk.ssnetworking.ErrorType.METHOD_NOT_ALLOWED));
                            } else {
                                sendFailResult(callback, new com.ixrelin.sdk.ssnetworking.Error(com.ixrelin.sdk.ssnetworking.ErrorType.URL_NOT_EXIST));
                            }
                        } else if(code >= 500 && code < 600) { //服务器挂了
                            sendFailResult(callback, new com.ixrelin.sdk.ssnetworking.Error(com.ixrelin.sdk.ssnetworking.ErrorType.SERVER));
                        }
                    } else {
                        try {
                            // Parsing runs on OkHttp's worker thread; only the parsed result is
                            // handed to the platform.
                            Object object = callback.parseResponse(response.body().byteStream(), response.body().contentLength());
                            if (call.isCanceled()) {
                                // Cancelled while the body was read: nothing more is reported.
                                return;
                            }
                            sendSuccResult(callback, object);
                        } catch (IOException | RuntimeException e) {
                            // Gson reports a body that isn't the expected JSON with unchecked
                            // exceptions.
                            e.printStackTrace();
                            // A cancel that arrives during parsing suppresses the PARSE error as
                            // well.
                            if (!call.isCanceled()) {
                                sendFailResult(callback, new com.ixrelin.sdk.ssnetworking.Error(ErrorType.PARSE));
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Closing the body releases its connection back to the shared pool.
                    if(response.body() != null) {
                        response.body().close(); //关闭
                    }
                    if (!call.isCanceled()) {
                        sendFinishResult(callback);
                    }
                }
            }
        });
    }

    /**
     * Each helper does nothing for a null callback; otherwise it queues the listener call on
     * mPlatform, so listeners run on whatever thread that Platform uses.
     */
    private void sendFinishResult(final Callback callback) {
        if(callback != null) {
            mPlatform.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    private void sendSuccResult(final Callback callback, final Object object) {
        if(callback != null) {
            mPlatform.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(object);
                }
            });
        }
    }

    private void sendFailResult(final Callback callback, final com.ixrelin.sdk.ssnetworking.Error error) {
        if(callback != null) {
            mPlatform.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        }
    }

    /**
     * 构建OkHttp请求
     */
    private okhttp3.Request buildRequest(Request request) {
        // The URL is trimmed; for GET, parameters are appended to it further down.
        String url = request.url().trim();
        HttpMethod method = request.method();

        RequestBody requestBody = null;
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        Headers headers = null;
        if(request.headers() != null && request.headers().size() > 0) {
            Headers.Builder headersBuilder = new Headers.Builder();
            for (HashMap.Entry<String, Object> entry : request.headers().entrySet()) {
                // Values are converted with String.valueOf, so a null value is sent as the text
                // "null".
                headersBuilder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            headers = headersBuilder.build();
        }
        if(headers != null) {
            requestBuilder.headers(headers);
        }
        // The tag is what cancel compares against later.
        requestBuilder.tag(request.tag());
        // Parameters become text form parts; each file becomes an application/octet-stream part
        // named after its file name.
        if(request.method() == HttpMethod.POST_FILE && request.files() != null) {
            MultipartBody.Builder multiPartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if(request.params() != null) {
                for(Map.Entry<String, Object> entry : request.params().entrySet()) {
                    multiPartBuilder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            for(HashMap.Entry<String, File> entry : request.files().entrySet()) {
                multiPartBuilder.addFormDataPart(entry.getKey(), entry.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), entry.getValue()));
            }
            requestBuilder.url(url).post(multiPartBuilder.build());
        } else {
            // Every method other than GET and POST_FILE-with-files is sent as POST.
            String strMethod = "POST";
            if(method == HttpMethod.GET) {
                strMethod = "GET";
                // GET keeps requestBody null, because OkHttp does not allow a body on GET.
                url = UrlUtils.getUrlByParams(url, request.params());
            } else {
                HttpParams params = request.params();
                if(params == null) {
                    params = new HttpParams();
                }
                // An empty parameter set gets one empty name/value pair. When request.params() is
                // a non-null empty map, that pair is written into the request's own map.
                if(params.size() == 0) {
                    params.put("", "");
                }

                if(request.method() == HttpMethod.POST) {
                    FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    for (HashMap.Entry entry : params.entrySet()) {
                        formBodyBuilder.add(""+entry.getKey(), "" + entry.getValue());
                    }
                    requestBody = formBodyBuilder.build();
                } else if(request.method() == HttpMethod.POST_STRING) {
                    // The body uses the request's mediaType text and content string.
                    requestBody = RequestBody.create(MediaType.parse(request.mediaType()), request.content());
                }
            }
            requestBuilder.url(url).method(strMethod, requestBody);
        }

        return requestBuilder.build();
    }

    @Override
    public void setTimeOut(long timeOut) {
        // getClient reads mTimeOut only when it first builds the client, so this must be called
        // before the first request to have any effect.
        super.setTimeOut(timeOut);
    }

    @Override
    public okhttp3.OkHttpClient getClient() {
        if(client == null) {
            okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
            // The timeout is in milliseconds; for example, mTimeOut 15000 gives 15 seconds each
            // for connect, read and write.
            builder.connectTimeout(mTimeOut, TimeUnit.MILLISECONDS);
            builder.readTimeout(mTimeOut, TimeUnit.MILLISECONDS);
            builder.writeTimeout(mTimeOut, TimeUnit.MILLISECONDS);

            // A custom SSL setup applies only when both the socket factory and the trust manager
            // are set.
            if(mSslSocketFactory != null && mX509TrustManager != null) {
                builder.sslSocketFactory(mSslSocketFactory, mX509TrustManager);
            }
            if (isCookiesEnabled()) {
                // Cookies persist through a store built on the application context, not on the
                // caller's context.
                builder.cookieJar(new OkCookieManager(new PersistentCookieStore(mContext.getApplicationContext())));
            }
            if(getLogger() != null) {
                SimpleHttpLoggingInterceptor interceptor = new SimpleHttpLoggingInterceptor(new SimpleHttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        getLogger().log(message);
                    }
                });
                // BODY level logs full request and response bodies through the configured logger.
                interceptor.setLevel(SimpleHttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(interceptor);
            }
            // A failed connection is reported through onFailure instead of being retried silently.
            builder.retryOnConnectionFailure(false);

            client = builder.build();
            // At most 10 calls run at once across all hosts; extra calls wait in queuedCalls,
            // where cancel also finds them.
            client.dispatcher().setMaxRequests(10);
        }
        return client;
    }

    @Override
    public void cancel(final Object tag) {
        // Queued calls are checked first and running calls second; tags are compared with equals,
        // so a tag needs a meaningful equals.
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if(isValid(call)) {
                if (call.request().tag().equals(tag) && !call.isCanceled()) {
                    call.cancel();
                }
            }
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if(isValid(call)) {
                if (call.request().tag().equals(tag) && !call.isCanceled()) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * Skips calls whose request or tag is null, so the equals check in cancel never runs on a null
     * tag.
     */
    private boolean isValid(Call call) {
        return call != null && call.request() != null && call.request().tag() != null;
    }
}
