/*
 * Wraps a ResponseBody so that reading it reports progress. source() lazily builds one buffered
 * source over a ForwardingSource, which adds each successful read to a running count and hands the
 * count to sendProgress. sendProgress divides that count by contentLength and posts onProgress
 * through the Platform, so progress is driven only by the consumer's reads and nothing is reported
 * until the body is read. Type and length pass straight through to the wrapped body.
 */
package com.ixrelin.sdk.ssnetworking.client.okhttp;

import com.ixrelin.sdk.ssnetworking.Platform;
import com.ixrelin.sdk.ssnetworking.callback.Callback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 包装响应体: 读取时按 已读字节/总长度 通过 platform 回调 onProgress(0~1).
 * 总长度未知(-1)时不回调进度.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody mResponseBody;
    private final Callback mCallback;
    private final Platform mPlatform;
    /**
     * Cached counting source, null until the first source() call.
     */
    private BufferedSource mBufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, Callback callback, Platform platform) {
        this.mResponseBody = responseBody;
        this.mCallback = callback;
        this.mPlatform = platform;
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapper is built once and then reused, because a new wrapper on each call would
        // restart the byte count at zero.
        if (mBufferedSource == null) {
            mBufferedSource = Okio.buffer(source(mResponseBody.source()));
        }
        return mBufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            // Running total over every read of this wrapper; it is never reset, so reported
            // progress only grows.
            private long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // -1 means the end of the stream, so it is neither added to the total nor
                // reported.
                if (bytesRead != -1) {
                    totalBytesRead += bytesRead;
                    sendProgress(totalBytesRead);
                }
                return bytesRead;
            }
        };
    }

    private void sendProgress(long bytesRead) {
        final long total = contentLength();
        // A zero length is skipped too, which also keeps the division below from running on zero.
        if (mCallback == null || total <= 0) {
            return;
        }
        // For example, 512 bytes read of 2048 gives 0.25; the value is fixed here because the
        // posted runnable may run after later reads have moved the total.
        final float progress = bytesRead * 1.0f / total;
        mPlatform.execute(new Runnable() {
            @Override
            public void run() {
                mCallback.onProgress(progress);
            }
        });
    }
}
