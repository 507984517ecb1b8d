/*
 * Backend contract behind ISSImage, which creates an ISSGlideLoad as its implementation. ISSImage
 * forwards each call only after its context check passes. Display methods take an image source
 * (resource id, URL or file path), an optional ISSLoadOptions and a listener; variants exist for
 * bitmap output and for GIFs with a loop count. Download methods fetch an image without a target
 * view, and the remaining methods act on running loads and the caches.
 */
package com.ixrelin.restructure.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载接口
 */

public interface Load {
    void displayFromRes(Context context, int res, ImageView imageView, ISSLoadOptions options, ImageLoadListener listener);

    void displayFromUrl(Context context, ImageView imageView, String url, ISSLoadOptions options, ImageLoadListener listener);

    /**
     * The only display method with no options; ISSImage's four-argument URL load uses it with an
     * ImageLoadReady.
     */
    void displayFromUrl(Context context, ImageView imageView, String url, ImageLoadReady readyListener);

    void displayFromFile(Context context, String filePath, ImageView imageView, ISSLoadOptions options, ImageLoadListener listener);

    void displayBitMapFromRes(Context context, int res, ImageView imageView, ISSLoadOptions options, ImageLoadListener listener);

    void displayBitMapFromUrl(Context context, String url, ImageView imageView, ISSLoadOptions options, ImageLoadListener listener);

    void displayBitMapFromFile(Context context, String filePath, ImageView imageView, ISSLoadOptions options, ImageLoadListener listener);

    /**
     * loopTime receives the gifTimes value that ISSImage.loadGif was given.
     */
    void displayFromResAsGifTime(Context context, int res, ImageView imageView, int loopTime, ISSLoadOptions options, ImageLoadListener listener);

    void displayFromUrlAsGifTime(Context context, String url, ImageView imageView, int loopTime, ISSLoadOptions options, ImageLoadListener listener);

    void download(Context context, String url, ImageDownListener listener);

    void download(Context context, String url, String savePath, String saveFileName, ImageDownListener listener);

    /**
     * Returns the Bitmap directly rather than through a listener. ISSImage.downBitmap returns it
     * as is, and returns null itself when the context check fails.
     */
    Bitmap downloadBitmap(Context context, String url);

    void pause(Context context);

    void resume(Context context);

    void clearMemory(Context context);

    /**
     * level arrives unchanged from the type argument of ISSImage.trimMemory.
     */
    void trimMemory(Context context, int level);

    void clearDiskCache(Context context);
}
