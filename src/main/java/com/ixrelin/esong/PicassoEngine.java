/*
 * Adapts PictureSelector's image-loading calls to Picasso through one shared instance reached by
 * createPicassoEngine. Every load method passes its url through load, which builds either a uri
 * request or a file request. Each method then adds its own sizing and placeholder: a plain
 * preview, a bounded preview, a 180-pixel album cover or a 200-pixel grid cell. Grid requests
 * carry the context as a tag, so pauseRequests and resumeRequests with that same context stop and
 * restart only those requests while the list scrolls.
 */
package com.ixrelin.esong;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * PictureSelector的图片加载引擎，使用Picasso（Picasso.get()）实现
 * The gallery hands over content uris, http(s) urls or plain file paths; the album only lists
 * images, so no video frames are needed here.
 */
public class PicassoEngine implements ImageEngine {

    /**
     * Private, so the instance handed out by createPicassoEngine is the only one.
     */
    private PicassoEngine() {
    }

    /**
     * Holder idiom: the JVM builds the instance once, thread-safely, the first time this class is
     * touched.
     */
    private static final class InstanceHolder {
        private static final PicassoEngine instance = new PicassoEngine();
    }

    public static PicassoEngine createPicassoEngine() {
        return InstanceHolder.instance;
    }

    /**
     * 加载图片（预览）
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        load(url).into(imageView);
    }

    /**
     * 加载图片（预览），按最大宽高缩小，不放大
     */
    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        RequestCreator creator = load(url);
        if (maxWidth > 0 && maxHeight > 0) {
            // Applied only when both bounds are positive; otherwise the image loads at its own
            // size. onlyScaleDown leaves images already within the bounds at their size.
            creator.resize(maxWidth, maxHeight).centerInside().onlyScaleDown();
        }
        creator.into(imageView);
    }

    /**
     * 加载相册目录封面
     */
    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        load(url)
                .resize(180, 180)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    /**
     * 加载图片列表图片，以context为tag，供滑动时暂停/恢复
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        load(url)
                .resize(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .tag(context)
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        // Pauses only requests tagged with this exact context, which means those made by
        // loadGridImage; other loads carry on.
        Picasso.get().pauseTag(context);
    }

    @Override
    public void resumeRequests(Context context) {
        Picasso.get().resumeTag(context);
    }

    /**
     * content:// and http(s) urls are loaded as uris, anything else as a local file path.
     */
    private RequestCreator load(String url) {
        if (PictureMimeType.isContent(url) || PictureMimeType.isHasHttp(url)) {
            return Picasso.get().load(Uri.parse(url));
        }
        // Anything that is neither content nor http(s), such as an absolute path, is read from
        // disk as a file.
        return Picasso.get().load(new File(url));
    }
}
