/*
 * Implements the Load interface on top of Glide. Most display methods follow one pattern: build a
 * request for a URL, file path or resource id, attach a listener that forwards success or failure
 * to an ImageLoadListener, apply the RequestOptions from an ISSLoadOptions if one is given, then
 * start it with into(). The two download methods fetch the image into Glide's cache file and copy
 * it with copyFile into a folder named by ISSImage or by the caller. The remaining methods pass
 * pause, resume and memory or disk cache calls straight to Glide.
 */
package com.ixrelin.restructure.sdk.imageloader.glide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixrelin.restructure.sdk.imageloader.ISSImage;
import com.ixrelin.restructure.sdk.imageloader.ISSLoadOptions;
import com.ixrelin.restructure.sdk.imageloader.ImageDownListener;
import com.ixrelin.restructure.sdk.imageloader.ImageLoadListener;
import com.ixrelin.restructure.sdk.imageloader.ImageLoadReady;
import com.ixrelin.restructure.sdk.imageloader.Load;
import com.ixrelin.restructure.sdk.util.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds no state of its own; each call reaches Glide through GlideApp.with(context) or
 * GlideApp.get(context), so a request lives as long as the lifecycle Glide binds to that context.
 */
public class ISSGlideLoad implements Load {
    
    /**
     * 图片加载结果的回调接口
     */
    private RequestListener<Drawable> getRequestListener(final ImageLoadListener imageLoadListener) {
        
        // Both callbacks return false, so Glide still does its normal work after the listener
        // runs: the loaded drawable, or the error placeholder, is set on the target. A null
        // listener turns both callbacks into no-ops.
        return new RequestListener<Drawable>() {
            
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (imageLoadListener != null) {
                    imageLoadListener.onFailed();
                }
                return false;
            }
            
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (imageLoadListener != null) {
                    imageLoadListener.onLoadCompleted(resource);
                }
                return false;
            }
        };
    }
    
    /**
     * Bitmap加载结果的回调接口
     */
    private RequestListener<Bitmap> getBitmapListener(final ImageLoadListener loadListener) {
        // Works like getRequestListener but for bitmap requests; the decoded Bitmap is wrapped in
        // a new BitmapDrawable, so the listener receives a Drawable in both cases.
        return new RequestListener<Bitmap>() {
            
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (loadListener != null) {
                    loadListener.onFailed();
                }
                return false;
            }
            
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (loadListener != null) {
                    loadListener.onLoadCompleted(new BitmapDrawable(resource));
                }
                return false;
            }
        };
    }
    
    @Override
    public void displayFromUrl(Context context, ImageView imgView, String url, ISSLoadOptions issLoadOptions, ImageLoadListener loadListener) {
        // A null issLoadOptions keeps Glide's defaults; otherwise build() must return a
        // RequestOptions, because the result is cast to it before apply.
        GlideRequest<Drawable> glideRequest = GlideApp.with(context).load(url).listener(getRequestListener(loadListener));
        if (issLoadOptions != null) {
            glideRequest.apply((RequestOptions) issLoadOptions.build());
        }
        // into() clears any earlier request on the same ImageView and starts this one, sized to
        // the view.
        glideRequest.into(imgView);
    }
    
    @Override
    public void displayFromUrl(Context context, ImageView imageView, String url, final ImageLoadReady imageLoadReady) {
        // The target overrides only onResourceReady and never sets the bitmap on the view itself;
        // imageLoadReady gets both the bitmap and the view and decides what to show. As a
        // ViewTarget it still waits for the view's laid-out size before loading.
        ViewTarget<ImageView, Bitmap> resViewTarget = new ViewTarget<ImageView, Bitmap>(imageView) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageLoadReady.onResourceReady(resource, view);
            }
        };
        // Goes through Glide directly, so no ISSLoadOptions and no listener take part in this
        // load.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(resViewTarget);
    }
    
    @Override
    public void displayFromFile(Context context, String filePath, ImageView imgView, ISSLoadOptions issLoadOptions, ImageLoadListener loadListener) {
        // Same flow as the URL variant, with the local path as the model.
        GlideRequest<Drawable> glideRequest = GlideApp.with(context).load(filePath).listener(getRequestListener(loadListener));
        if (issLoadOptions != null) {
            glideRequest.apply((RequestOptions) issLoadOptions.build());
        }
        glideRequest.into(imgView);
    }
    
    @Override
    public void displayFromRes(Context context, int resId, ImageView imgView, ISSLoadOptions issLoadOptions, ImageLoadListener loadListener) {
        GlideRequest<Drawable> glideRequest = GlideApp.with(context).load(resId).listener(getRequestListener(loadListener));
        if (issLoadOptions != null) {
            glideRequest.apply((RequestOptions) issLoadOptions.build());
        }
        glideRequest.into(imgView);
    }
    
    @Override
    public void displayBitMapFromUrl(Context context, String url, ImageView imgView, ISSLoadOptions issLoadOptions, ImageLoadListener loadListener) {
        // asBitmap() makes Glide decode to a Bitmap even for animated sources, so a GIF shows only
        // its first frame; results reach the caller through getBitmapListener.
        GlideRequest<Bitmap> glideRequest = GlideApp.with(context).asBitmap().load(url).listener(getBitmapListener(loadListener));
        if (issLoadOptions != null) {
            glideRequest.apply((RequestOptions) issLoadOptions.build());
        }
        glideRequest.into(imgView);
    }
    
    @Override
    public void displayBitMapFromFile(Context context, String filePath, ImageView imgView, ISSLoadOptions issLoadOptions, ImageLoadListener loadListener) {
        GlideRequest<Bitmap> glideRequest = GlideApp.with(context).asBitmap().load(filePath).listener(getBitmapListener(loadListener));
        if (issLoadOptions != null) {
            glideRequest.apply((RequestOptions) issLoadOptions.build());
        }
        glideRequest.into(imgView);
    }
    
    @Override
    public void displayBitMapFromRes(Context context, int resId, ImageView imgView, ISSLoadOptions issLoadOptions, ImageLoadListener loadListener) {
        GlideRequest<Bitmap> glideRequest = GlideApp.with(context).asBitmap().load(resId).listener(getBitmapListener(loadListener));
        if (issLoadOptions != null) {
            glideRequest.apply((RequestOptions) issLoadOptions.build());
        }
        glideRequest.into(imgView);
    }
    
    @Override
    public void download(final Context context, final String dealUrl, final ImageDownListener downListener) {
        // download() fetches the original bytes into Glide's disk cache and yields that cache
        // File; submit with SIZE_ORIGINAL starts the request without any view or resizing.
        GlideApp.with(context).download(dealUrl).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                if (downListener != null) {
                    downListener.onFailed();
                }
                return false;
            }
            
            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                // With no download folder set on ISSImage, the listener gets Glide's own cache
                // file and nothing is copied.
                if (TextUtils.isEmpty(ISSImage.getInstance().getmDownloadPath())) {
                    if (downListener != null) {
                        downListener.onDownloadCompleted(resource);
                    }
                } else {
                    try {
                        //文件夹地址
                        String dirPath = ISSImage.getInstance().getmDownloadPath();
                        File baseFile = new File(dirPath);
                        if (!baseFile.exists()) {
                            // The result of mkdirs is not checked; if the folder still does not
                            // exist, opening the output in copyFile throws and the catch below
                            // reports onFailed.
                            baseFile.mkdirs();
                        }
                        // The extension is everything from the last '.' after the last '/' in the
                        // URL. For example ".../a.png" gives ".png", but ".../a.png?w=1" gives
                        // ".png?w=1". A last segment with no '.' gives no extension.
                        int dot = dealUrl.lastIndexOf(".");
                        String fileType = dot > dealUrl.lastIndexOf("/") ? dealUrl.substring(dot) : "";
                        //生成文件名称
                        String fileName = "" + System.currentTimeMillis() + fileType;
                        //拼接成新的路径
                        File file = new File(baseFile, fileName);
                        //复制到新的路径--》》相册中能查到
                        copyFile(resource, file);
                        //回调下载完成的文件
                        if (downListener != null) {
                            // The listener is called only after copyFile has returned, and
                            // receives the new copy, not the cache file.
                            downListener.onDownloadCompleted(file);
                        }
                        //通知系统相册刷新
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
                    } catch (Exception e) {
                        // Any exception from making the folder, copying or broadcasting ends here
                        // and is reported through onFailed.
                        e.printStackTrace();
                        if (downListener != null) {
                            downListener.onFailed();
                        }
                    }
                }
                // Returning false lets the submitted request finish normally; all handling of the
                // file happens inside this listener.
                return false;
            }
        }).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }
    
    @Override
    public void download(final Context context, final String dealUrl, final String targetPath, final String name, final ImageDownListener downListener) {
        // Same download as the other overload, but the copy goes to the caller's folder under the
        // caller's base name, and each listener call is handed to ThreadUtils.runOnUiThread.
        GlideApp.with(context).download(dealUrl).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downListener != null) {
                            downListener.onFailed();
                        }
                    }
                });
                return false;
            }
            
            @Override
            public boolean onResourceReady(final File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                if (!TextUtils.isEmpty(targetPath)) { //targetPath must not empty
                    try {
                        final File baseFile = new File(targetPath);
                        if (!baseFile.exists()) {
                            baseFile.mkdirs();
                        }
                        // Same extension rule as the other download: for name "cover" and a URL
                        // ending in "/a.jpg" the copy is targetPath/cover.jpg.
                        int dot = dealUrl.lastIndexOf(".");
                        String fileType = dot > dealUrl.lastIndexOf("/") ? dealUrl.substring(dot) : "";

                        // A file that already has this name is overwritten, since copyFile opens
                        // it with a truncating FileOutputStream.
                        final File changeFile = new File(baseFile, name + fileType);
                        //复制到新的路径--》》相册中能查到
                        copyFile(resource, changeFile);
                        //回调下载完成的文件
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The completion callback and the media scan broadcast run
                                // together in the posted task, after the copy has finished.
                                if (downListener != null) {
                                    downListener.onDownloadCompleted(changeFile);
                                }
                                //通知系统相册刷新
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(changeFile.getPath()))));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while copying is reported through the same posted route as a
                        // failed download.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (downListener != null) {
                                    downListener.onFailed();
                                }
                            }
                        });
                    }
                }
                
                return false;
            }
        }).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }
    
    /**
     * 将文件复制到指定路径
     */
    private void copyFile(File source, File dest) throws IOException {
        // Copies source to dest in 5120-byte chunks. dest is created or truncated, and its
        // directory must already exist. flush() pushes out the last buffered bytes before the
        // streams close. A read or write failure is thrown on to the caller.
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(source));
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] buf = new byte[5120];
            int len;
            // read returns -1 at the end of the file, and only the len bytes actually read are
            // written, so for a 6120-byte file the second pass writes just 1000 bytes with no
            // padding.
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // A stream is closed only if it was opened; if opening the source fails, both are
            // still null and nothing is closed.
            if (bis != null) {
                bis.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
    }

    @Override
    public Bitmap downloadBitmap(Context context, String url) {
        Bitmap bitmap = null;
        try {
           // get() blocks the calling thread until the load ends; any Throwable, including a
           // failed load or an interruption, is printed and null is returned.
           bitmap = GlideApp.with(context).asBitmap().load(url).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void displayFromResAsGifTime(final Context context, int gifResId, final ImageView imgView, final int time, ISSLoadOptions issLoadOptions, final ImageLoadListener loadListener) {
        // asGif() accepts only GIF data, so a resource that is not a GIF makes the load fail
        // rather than show a still image.
        GlideRequest<GifDrawable> glideRequest = GlideApp.with(context).asGif().load(gifResId);
        if (issLoadOptions != null) {
            glideRequest.apply((RequestOptions) issLoadOptions.build());
        }
        // A SimpleTarget is used instead of into(imgView) so the loop count can be set before the
        // drawable is shown; with no view to measure it loads at the original size.
        glideRequest.into(new SimpleTarget<GifDrawable>() {
            @Override
            public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
                if (resource instanceof GifDrawable) {
                    // time is the number of loops to play, e.g. 2 plays the animation twice and
                    // then stops on the last frame.
                    resource.setLoopCount(time);
                    imgView.setImageDrawable(resource);
                    // A SimpleTarget does not start animations on its own, so the drawable is
                    // started here after being set on the view.
                    resource.start();
                } else {
                    imgView.setImageDrawable(resource);
                }
                if (loadListener != null) {
                    loadListener.onLoadCompleted(resource);
                }
            }
            
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The super call keeps SimpleTarget's default handling; errorDrawable is not put
                // on imgView here.
                super.onLoadFailed(errorDrawable);
                if (loadListener != null) {
                    loadListener.onFailed();
                }
            }
        });
    }
    
    @Override
    public void displayFromUrlAsGifTime(final Context context, String gifUrl, final ImageView imgView, final int time, ISSLoadOptions issLoadOptions, final ImageLoadListener loadListener) {
        // Same flow as the resource variant, with a URL as the model.
        GlideRequest<GifDrawable> glideRequest = GlideApp.with(context).asGif().load(gifUrl);
        if (issLoadOptions != null) {
            glideRequest.apply((RequestOptions) issLoadOptions.build());
        }
        glideRequest.into(new SimpleTarget<GifDrawable>() {
            @Override
            public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
                if (resource instanceof GifDrawable) {
                    resource.setLoopCount(time);
                    imgView.setImageDrawable(resource);
                    resource.start();
                    if (loadListener != null) {
                        loadListener.onLoadCompleted(resource);
                    }
                }
                
            }
            
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (loadListener != null) {
                    loadListener.onFailed();
                }
            }
        });
        
        
    }
    
    @Override
    public void pause(Context context) {
        // Checking isPaused first skips a second pauseRequests; requests paused here stay paused
        // until resume is called for the same context.
        if (!GlideApp.with(context).isPaused()) {
            GlideApp.with(context).pauseRequests();
        }
    }
    
    @Override
    public void resume(Context context) {
        if (GlideApp.with(context).isPaused()) {
            GlideApp.with(context).resumeRequests();
        }
    }
    
    @Override
    public void clearMemory(Context context) {
        // Glide requires clearMemory to run on the main thread.
        GlideApp.get(context).clearMemory();
    }
    
    @Override
    public void trimMemory(Context context, int level) {
        // level is an Android trim level such as those in ComponentCallbacks2, passed to Glide
        // unchanged.
        GlideApp.get(context).trimMemory(level);
    }
    
    @Override
    public void clearDiskCache(Context context) {
        // Glide requires clearDiskCache to run on a background thread, since it deletes files.
        GlideApp.get(context).clearDiskCache();
    }
}
