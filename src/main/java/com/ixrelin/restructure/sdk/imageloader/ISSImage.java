package com.ixrelin.restructure.sdk.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.ixrelin.restructure.sdk.imageloader.glide.ISSGlideLoad;

import java.io.File;

/**
 * 图片加载门面模式方法
 */

public class ISSImage {
    /**
     * Double-checked singleton; volatile so the lazily built instance is seen whole across
     * threads.
     */
    private static volatile ISSImage instance = null;
    private String mDownloadPath;
    private String mCachePath;
    /**
     * Stays 0, and both paths stay null, until initDefaultConfig runs.
     */
    private long mCacheSize = 0;
    private final Load mLoad;

    private ISSImage() {

        // Every call goes through this one loader, fixed at construction.
        mLoad = new ISSGlideLoad();
    }

    public static ISSImage getInstance() {

        if (instance == null) {
            synchronized (ISSImage.class) {
                if (instance == null) {
                    instance = new ISSImage();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化默认值
     *
     * @param downloadPath 图片下载路径
     * @param cachePath    图片缓存路径
     * @param size         图片缓存大小
     */
    public void initDefaultConfig(String downloadPath, String cachePath, long size) {
        // Values are stored as given with no checks; only the getters read them.
        mDownloadPath = downloadPath;
        mCachePath = cachePath;
        mCacheSize = size;
    }

    /**
     * 通过url加载图片
     *
     * @param context   Context
     * @param view      ImageView
     * @param url       图片url
     */
    public void load(Context context, ImageView view, String url) {
        // Each overload checks the context itself, so calling a longer overload directly is
        // guarded the same way.
        if (checkContext(context))
            return;

        load(context, view, url, null);
    }

    /**
     * 通过url加载图片
     *
     * @param context Context
     * @param view    ImageView
     * @param url     图片url
     * @param options 设置参数
     */
    public void load(Context context, ImageView view, String url, ISSLoadOptions options) {
        if (checkContext(context))
            return;

        load(context, view, url, options, null);
    }

    /**
     * 通过url加载图片
     *
     * @param context  Context
     * @param view     ImageView
     * @param url      图片url
     * @param options  设置参数
     * @param listener 图片加载监听
     */
    public void load(Context context, ImageView view, String url, ISSLoadOptions options, ImageLoadListener listener) {
        if (checkContext(context))
            return;

        // The url goes through Utils.dealUrl before reaching the loader.
        mLoad.displayFromUrl(context, view, Utils.dealUrl(url), options, listener);
    }

    /**
     * 通过file加载图片
     *
     * @param context   Context
     * @param file      图片file
     * @param view      ImageView
     */
    public void load(Context context, File file, ImageView view) {
        if (checkContext(context))
            return;

        load(context, file, view, null);
    }

    /**
     * 通过file加载图片
     *
     * @param context Context
     * @param file    图片file
     * @param view    ImageView
     * @param options 设置参数
     */
    public void load(Context context, File file, ImageView view, ISSLoadOptions options) {
        // A null file is dropped without any callback; the listener is never called.
        if (checkContext(context) || file == null)
            return;

        load(context, file, view, options, null);
    }

    /**
     * 通过file加载图片
     *
     * @param context  Context
     * @param file     图片file
     * @param view     ImageView
     * @param options  设置参数
     * @param listener 图片加载监听
     */
    public void load(Context context, File file, ImageView view, ISSLoadOptions options, ImageLoadListener listener) {
        if (checkContext(context) || file == null)
            return;

        // The loader receives the absolute path, not the File.
        mLoad.displayFromFile(context, file.getAbsolutePath(), view, options, listener);
    }

    /**
     * 通过res ID加载图片
     *
     * @param context   Context
     * @param resId     图片在drawable文件夹下的ID
     * @param view      ImageView
     */
    public void load(Context context, int resId, ImageView view) {
        if (checkContext(context))
            return;

        load(context, resId, view, null);
    }

    /**
     * 通过res ID加载图片
     *
     * @param context Context
     * @param resId   图片在drawable文件夹下的ID
     * @param view    ImageView
     * @param options 设置参数
     */
    public void load(Context context, int resId, ImageView view, ISSLoadOptions options) {
        if (checkContext(context))
            return;

        load(context, resId, view, options, null);
    }

    /**
     * 通过res ID加载图片
     *
     * @param context  Context
     * @param resId    图片在drawable文件夹下的ID
     * @param view     ImageView
     * @param options  设置参数
     * @param listener 图片加载监听
     */
    public void load(Context context, int resId, ImageView view, ISSLoadOptions options, ImageLoadListener listener) {
        if (checkContext(context))
            return;

        mLoad.displayFromRes(context, resId, view, options, listener);
    }

    /**
     * 通过url加载bitmap
     *
     * @param context  Context
     * @param url      图片url
     * @param view     ImageView
     * @param options  设置参数
     * @param listener 图片加载监听
     */
    public void loadAsBitmap(Context context, String url, ImageView view, ISSLoadOptions options, ImageLoadListener listener) {
        if (checkContext(context))
            return;

        mLoad.displayBitMapFromUrl(context, Utils.dealUrl(url), view, options, listener);
    }

    /**
     * 通过file加载bitmap
     *
     * @param context  Context
     * @param file     图片file
     * @param view     ImageView
     * @param options  设置参数
     * @param listener 图片加载监听
     */
    public void loadAsBitmap(Context context, File file, ImageView view, ISSLoadOptions options, ImageLoadListener listener) {
        if (checkContext(context) || file == null)
            return;

        mLoad.displayBitMapFromFile(context, file.getAbsolutePath(), view, options, listener);
    }

    /**
     * 通过res ID加载bitmap
     *
     * @param context  Context
     * @param resId    图片在drawable文件夹下的ID
     * @param view     ImageView
     * @param options  设置参数
     * @param listener 图片加载监听
     */
    public void loadAsBitmap(Context context, int resId, ImageView view, ISSLoadOptions options, ImageLoadListener listener) {
        if (checkContext(context))
            return;

        mLoad.displayBitMapFromRes(context, resId, view, options, listener);
    }

    /**
     * 通过url下载图片
     *
     * @param context  Context
     * @param url      图片url
     * @param listener 图片下载监听
     */
    public void down(Context context, String url, ImageDownListener listener) {
        if (checkContext(context))
            return;

        mLoad.download(context, Utils.dealUrl(url), listener);
    }

    /**
     * 通过url下载图片
     *
     * @param context  Context
     * @param url      图片url
     * @param savePath 图片存储的路径
     * @param fileName 图片名称
     * @param listener 图片下载监听
     */
    public void down(Context context, String url, String savePath, String fileName, ImageDownListener listener) {
        if (checkContext(context))
            return;

        mLoad.download(context, Utils.dealUrl(url), savePath, fileName, listener);
    }

    /**
     * 通过url下载bitmap
     *
     * @param context Context
     * @param url     图片url
     */
    public Bitmap downBitmap(Context context, String url) {
        // Returns null when the context is rejected, so callers must handle null.
        if (checkContext(context))
            return null;

        // Returns whatever the loader gives for the processed url.
        return mLoad.downloadBitmap(context, Utils.dealUrl(url));
    }

    /**
     * 加载本地gif
     *
     * @param context  Context
     * @param resId    本地gifID
     * @param view     ImageView
     * @param gifTimes 播放次数
     */
    public void loadGif(Context context, int resId, ImageView view, int gifTimes) {
        // gifTimes is passed on as the loader's loopTime with no range check.
        if (checkContext(context))
            return;

        loadGif(context, resId, view, gifTimes, null);
    }

    /**
     * 加载本地gif
     *
     * @param context  Context
     * @param resId    本地gifID
     * @param view     ImageView
     * @param gifTimes 播放次数
     * @param options  设置参数
     */
    public void loadGif(Context context, int resId, ImageView view, int gifTimes, ISSLoadOptions options) {
        if (checkContext(context))
            return;

        loadGif(context, resId, view, gifTimes, options, null);
    }

    /**
     * 加载本地gif
     *
     * @param context  Context
     * @param resId    本地gifID
     * @param view     ImageView
     * @param gifTimes 播放次数
     * @param options  设置参数
     * @param listener 图片加载监听
     */
    public void loadGif(Context context, int resId, ImageView view, int gifTimes, ISSLoadOptions options, ImageLoadListener listener) {
        if (checkContext(context))
            return;

        mLoad.displayFromResAsGifTime(context, resId, view, gifTimes, options, listener);
    }

    /**
     * 加载网络gif
     *
     * @param context  Context
     * @param url      gif的url
     * @param view     ImageView
     * @param gifTimes 播放次数
     */
    public void loadGif(Context context, String url, ImageView view, int gifTimes) {
        if (checkContext(context))
            return;

        loadGif(context, url, view, gifTimes, null);
    }

    /**
     * 加载网络gif
     *
     * @param context  Context
     * @param url      gif的url
     * @param view     ImageView
     * @param gifTimes 播放次数
     * @param options  设置参数
     */
    public void loadGif(Context context, String url, ImageView view, int gifTimes, ISSLoadOptions options) {
        if (checkContext(context))
            return;

        loadGif(context, url, view, gifTimes, options, null);
    }

    /**
     * 加载网络gif
     *
     * @param context  Context
     * @param url      gif的url
     * @param view     ImageView
     * @param gifTimes 播放次数
     * @param options  设置参数
     * @param listener 图片加载监听
     */
    public void loadGif(Context context, String url, ImageView view, int gifTimes, ISSLoadOptions options, ImageLoadListener listener) {
        if (checkContext(context))
            return;

        mLoad.displayFromUrlAsGifTime(context, Utils.dealUrl(url), view, gifTimes, options, listener);
    }

    /**
     * 回调bitmap地址
     *
     * @param context   Context
     * @param url       图片url
     * @param view      ImageView
     * @param readyListener 图片加载回调监听
     */
    public void load(Context context, String url, ImageView view, ImageLoadReady readyListener) {
        // Takes ImageLoadReady instead of ImageLoadListener; no options are applied.
        if (checkContext(context))
            return;

        mLoad.displayFromUrl(context, view, Utils.dealUrl(url), readyListener);
    }

    /**
     * 暂停所有任务
     *
     * @param context Context
     */
    public void pause(Context context) {
        if (checkContext(context))
            return;

        mLoad.pause(context);
    }

    /**
     * 重启所有任务
     *
     * @param context Context
     */
    public void resume(Context context) {
        if (checkContext(context))
            return;

        mLoad.resume(context);
    }

    /**
     * 清除内存
     *
     * @param context Context
     */
    public void clearMemory(Context context) {
        if (checkContext(context))
            return;

        mLoad.clearMemory(context);
    }

    /**
     * 清除部分内存
     *
     * @param context Context
     * @param type    level
     */
    public void trimMemory(Context context, int type) {
        if (checkContext(context))
            return;

        // type is handed to the loader unchanged as its level.
        mLoad.trimMemory(context, type);
    }

    /**
     * 清除磁盘缓存
     *
     * @param context Context
     */
    public void clearDiskCache(Context context) {
        if (checkContext(context))
            return;

        mLoad.clearDiskCache(context);
    }

    /**
     * 校验context
     *
     * @param context Context
     * @return 校验结果
     */
    private boolean checkContext(Context context) {
        // Returns true to mean skip the call: a null context, or an Activity that is finishing or
        // destroyed. Any other context always passes.
        if (context == null)
            return true;

        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            // isDestroyed exists only from API 17, so older devices check isFinishing alone.
            if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return true;
            }

        }
        return false;
    }

    /**
     * Returns null until initDefaultConfig has been called.
     */
    public String getmDownloadPath() {
        return mDownloadPath;
    }

    public String getmCachePath() {
        return mCachePath;
    }

    public long getmCacheSize() {
        return mCacheSize;
    }
}
