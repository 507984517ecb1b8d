/*
 * Logs each call in two halves around chain.proceed: first the request line, headers and text
 * body, then the status line with elapsed time, headers and text body once the response returns. A
 * failed call logs one line and rethrows the same IOException, and a successful one returns the
 * response it was given. isText decides from the media type whether a body is printed, and charset
 * decodes it with the type's charset or UTF-8.
 */
package com.ixrelin.sdk.ssnetworking.client.okhttp;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * 简单的请求日志拦截器, 输出格式同 OkHttp 的 HttpLoggingInterceptor:
 * 请求行、请求头、请求体, 响应行(含耗时)、响应头、响应体.
 * 只输出文本类型(text、json、xml、表单)的请求体和响应体; 文件、图片、安装包等二进制内容不读入内存, 只记一行说明,
 * 这样下载时不影响读取进度.
 */
public class SimpleHttpLoggingInterceptor implements Interceptor {

    /**
     * Fallback charset for when a media type is missing or names no charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        /**
         * 输出请求和响应的行、头以及文本体
         */
        BODY
    }

    public interface Logger {
        void log(String message);
    }

    private final Logger logger;

    public SimpleHttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    /** BODY is the only level: every request and response is logged. */
    public void setLevel(Level level) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The request is logged before proceeding, so it still shows when the call then fails.
        logRequest(request);

        // Timing starts here, so it covers the rest of the chain and the network but not the
        // request logging.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log("<-- HTTP FAILED: " + e);
            // The original exception is rethrown, so callers see the same failure; only
            // IOException is logged, and other exceptions pass through without a line.
            throw e;
        }
        // Measured before the body is read, so a long download is not counted in the reported
        // milliseconds.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        logResponse(response, tookMs);
        return response;
    }

    private void logRequest(Request request) throws IOException {
        RequestBody requestBody = request.body();
        logger.log("--> " + request.method() + ' ' + request.url());

        // Content-Type 和 Content-Length 要到后面的拦截器才写进请求头, 这里从请求体取
        if (requestBody != null) {
            if (requestBody.contentType() != null) {
                logger.log("Content-Type: " + requestBody.contentType());
            }
            // -1 means the length is unknown, so no header line is printed for it.
            if (requestBody.contentLength() != -1) {
                logger.log("Content-Length: " + requestBody.contentLength());
            }
        }
        logHeaders(request.headers());

        if (requestBody == null) {
            logger.log("--> END " + request.method());
        } else if (isText(requestBody.contentType())) {
            Buffer buffer = new Buffer();
            // Only text bodies are written into this buffer, so large binary bodies such as file
            // uploads are never copied into memory for logging.
            requestBody.writeTo(buffer);
            logger.log("");
            logger.log(buffer.readString(charset(requestBody.contentType())));
            // The count comes from contentLength, so it reads -1 when the body does not know its
            // length.
            logger.log("--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)");
        } else {
            logger.log("--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
        }
    }

    private void logResponse(Response response, long tookMs) throws IOException {
        ResponseBody responseBody = response.body();
        // The message part is left out when it is empty, so no double space appears between the
        // code and the url.
        logger.log("<-- " + response.code()
                + (response.message().isEmpty() ? "" : " " + response.message())
                + ' ' + response.request().url() + " (" + tookMs + "ms)");
        logHeaders(response.headers());

        if (responseBody == null) {
            logger.log("<-- END HTTP");
            return;
        }
        MediaType contentType = responseBody.contentType();
        String encoding = response.header("Content-Encoding");
        // Any encoding other than identity, such as gzip, is skipped, because the buffered bytes
        // would not be readable text.
        if (encoding != null && !encoding.equalsIgnoreCase("identity")) {
            logger.log("<-- END HTTP (encoded body omitted)");
        } else if (!isText(contentType)) {
            logger.log("<-- END HTTP (binary " + responseBody.contentLength() + "-byte body omitted)");
        } else {
            // 读入缓冲区后输出副本, 调用方仍可完整读取响应体
            BufferedSource source = responseBody.source();
            // Requesting Long.MAX_VALUE makes the source buffer the whole body up to the end of
            // the stream without consuming it.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            // An empty body prints no blank line and no text, only the END line with 0 bytes.
            if (buffer.size() > 0) {
                logger.log("");
                logger.log(buffer.clone().readString(charset(contentType)));
            }
            logger.log("<-- END HTTP (" + buffer.size() + "-byte body)");
        }
    }

    private void logHeaders(Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            logger.log(headers.name(i) + ": " + headers.value(i));
        }
    }

    /**
     * For example, text/html counts as text by its type and application/json by its subtype, while
     * image/png or a missing type counts as binary.
     */
    private static boolean isText(MediaType contentType) {
        if (contentType == null) {
            return false;
        }
        if ("text".equalsIgnoreCase(contentType.type())) {
            return true;
        }
        // Substring checks also accept subtypes such as vnd.api+json or soap+xml.
        String subtype = contentType.subtype().toLowerCase();
        return subtype.contains("json") || subtype.contains("xml") || subtype.contains("x-www-form-urlencoded");
    }

    private static Charset charset(MediaType contentType) {
        // A type without a charset parameter, such as application/json, decodes as UTF-8.
        return contentType != null ? contentType.charset(UTF8) : UTF8;
    }
}
