/*
 * Saves a downloaded response body to a file and reports the outcome on the main thread.
 * parseResponse runs on the request thread and records either mFile or mError. onFinish runs last
 * on the main thread and turns whichever was recorded into onComplete or onError. The two fields
 * are volatile because they are written on one thread and read on another.
 */
package com.ixrelin.sdk.ssnetworking.callback;

import com.ixrelin.sdk.ssnetworking.ErrorType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件下载: 把响应体写入 dir/name.
 * 下载进度由响应体读取时回调 onProgress(见 ProgressResponseBody), 写完后在主线程回调 onComplete.
 * 回调顺序: onStart → onProgress... → onResponse(文件) → onComplete.
 * 请求失败时为 onError; 响应体中途断开或写文件失败时为 onResponse(null) → onError(NET).
 * 子类重写 onFinish 时需调用 super.onFinish(), 否则收不到 onComplete 和写文件失败的 onError.
 */
public abstract class DownloadProgressCallback extends Callback<File> {

    private final String mDir;
    private final String mName;

    /**
     * 写完的文件, 写入失败时为 null
     */
    private volatile File mFile;

    /**
     * 读取或写入响应体失败时的错误
     */
    private volatile com.ixrelin.sdk.ssnetworking.Error mError;

    public DownloadProgressCallback(String dir, String name) {
        this.mDir = dir;
        this.mName = name;
    }

    /**
     * 文件下载完成, 在主线程回调
     */
    public abstract void onComplete();

    /**
     * 在请求线程执行: 边读边写入文件. 中途断开或写入失败时删除写了一半的文件, 按网络错误回调 onError
     */
    @Override
    public File parseResponse(InputStream response, long length) {
        File dir = new File(mDir);
        if (!dir.exists()) {
            // The mkdirs result is not checked. If the directory still does not exist, the
            // FileOutputStream constructor throws an IOException, which the catch below handles.
            dir.mkdirs();
        }
        File file = new File(dir, mName);
        byte[] buffer = new byte[8 * 1024];
        // try-with-resources closes the stream before the catch block runs, so the partial file is
        // already closed when it is deleted.
        try (FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = response.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // Set only after the whole stream has been copied and flushed, so a failed download
            // never leaves a non-null mFile.
            mFile = file;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            mError = new com.ixrelin.sdk.ssnetworking.Error(ErrorType.NET);
        }
        // On failure this returns null, and that null is what reaches onResponse.
        return mFile;
    }

    /**
     * 最后一个回调, 在主线程执行
     */
    @Override
    public void onFinish() {
        // If neither field was set, onFinish calls nothing.
        if (mFile != null) {
            onComplete();
        } else if (mError != null) {
            onError(mError);
        }
    }
}
