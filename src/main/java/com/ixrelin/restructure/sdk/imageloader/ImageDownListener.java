/*
 * Download callback: onDownloadCompleted gets the saved file, while onFailed carries no reason.
 */
package com.ixrelin.restructure.sdk.imageloader;

import java.io.File;

/**
 * 图片下载监听
 */

public interface ImageDownListener {
    void onDownloadCompleted(File file);

    void onFailed();
}
