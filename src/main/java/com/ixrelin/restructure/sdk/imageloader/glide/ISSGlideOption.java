/*
 * Adapts the option calls of IISSLoadOptions to a single Glide RequestOptions, which ISSGlideLoad
 * casts and applies to a request. initOption must be called first: it creates the RequestOptions,
 * and until then every setter does nothing and build returns null. Each setter changes that object
 * in place and returns this, so calls can be chained, and build hands back the same object rather
 * than a copy.
 */
package com.ixrelin.restructure.sdk.imageloader.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ixrelin.restructure.sdk.imageloader.IISSLoadOptions;
import com.ixrelin.restructure.sdk.imageloader.ISSLoadOptions;
import com.ixrelin.restructure.sdk.imageloader.transformation.BlackWhiteTransformation;
import com.ixrelin.restructure.sdk.imageloader.transformation.BlurTransformation;
import com.ixrelin.restructure.sdk.imageloader.transformation.RoundCornerTransformation;

/**
 * glide的Option适配
 */
public class ISSGlideOption implements IISSLoadOptions<DecodeFormat, RequestOptions> {
    
    /**
     * The one RequestOptions that all setters write into; null until initOption runs.
     */
    private RequestOptions option;
    
    @Override
    public IISSLoadOptions initOption() {
        // Calling initOption again drops everything set so far and starts from empty options.
        option = new RequestOptions();
        return this;
    }
    
    @Override
    public IISSLoadOptions placeholder(int resId) {
        if (option != null) {
            // The value returned by RequestOptions is ignored; this works because a RequestOptions
            // made with new is changed in place rather than copied.
            option.placeholder(resId);
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions placeholder(Drawable placeholder) {
        if (option != null) {
            option.placeholder(placeholder);
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions error(int resId) {
        if (option != null) {
            option.error(resId);
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions error(Drawable drawable) {
        if (option != null) {
            option.error(drawable);
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions dontAnimate() {
        if (option != null) {
            option.dontAnimate();
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions fallBack(int resId) {
        if (option != null) {
            option.fallback(resId);
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions fallBack(Drawable fallBack) {
        if (option != null) {
            option.fallback(fallBack);
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions circleInside() {
        if (option != null) {
            option.circleCrop();
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions centerCrop() {
        if (option != null) {
            option.centerCrop();
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions fitCenter() {
        if (option != null) {
            option.fitCenter();
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions centerInside() {
        if (option != null) {
            option.centerInside();
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions circleCrop() {
        if (option != null) {
            option.circleCrop();
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions setImgLoadConfig(ISSLoadOptions.Config imgLoadConfig) {
        if (option != null) {
            // Sets the format used when decoding bitmaps; configTran maps the enum, e.g. ARGB_8888
            // becomes PREFER_ARGB_8888.
            option.set(Downsampler.DECODE_FORMAT, configTran(imgLoadConfig));
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions setGifLoadConfig(ISSLoadOptions.Config gifLoadConfig) {
        if (option != null) {
            // Same mapping, applied to the frames of decoded GIFs.
            option.set(GifOptions.DECODE_FORMAT, configTran(gifLoadConfig));
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions disMemoryCache() {
        if (option != null) {
            option.skipMemoryCache(true);
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions disSDCache() {
        if (option != null) {
            // Same effect as setDiskCache(ISSLoadOptions.NONE).
            option.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return this;
    }
    
    @Override
    public DecodeFormat configTran(ISSLoadOptions.Config imgLoadConfig) {
        // A null config throws NullPointerException in the switch; any constant other than the two
        // named ones maps to PREFER_RGB_565.
        switch (imgLoadConfig) {
            case RGB_565:
                return DecodeFormat.PREFER_RGB_565;
            case ARGB_8888:
                return DecodeFormat.PREFER_ARGB_8888;
            default:
                return DecodeFormat.PREFER_RGB_565;
        }
    }
    
    @Override
    public IISSLoadOptions resize(int targetWidth, int targetHeight) {
        if (option != null) {
            // The image is loaded at exactly this size instead of the target's measured size, e.g.
            // resize(200, 100) gives a 200 by 100 result before any transformation.
            option.override(targetWidth, targetHeight);
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions asCircle() {
        if (option != null) {
            option.transform(new CircleCrop());
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions disallowHardwareConfig() {
        if (option != null) {
            // Keeps Glide from using Bitmap.Config.HARDWARE, whose pixels cannot be read or
            // changed by software drawing.
            option.disallowHardwareConfig();
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions setDiskCache(int diskCache) {
        if (option != null) {
            // A value other than these five constants leaves the disk cache strategy as it was.
            switch (diskCache) {
                case ISSLoadOptions.NONE: //不缓存
                    option.diskCacheStrategy(DiskCacheStrategy.NONE);
                    break;
                case ISSLoadOptions.DATA: //原图
                    option.diskCacheStrategy(DiskCacheStrategy.DATA);
                    break;
                case ISSLoadOptions.RESOURCE: //缓存并适配图
                    option.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    break;
                case ISSLoadOptions.ALL: //原图、图片都缓存
                    option.diskCacheStrategy(DiskCacheStrategy.ALL);
                    break;
                case ISSLoadOptions.AUTOMATIC: //自己判断处理
                    option.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    break;
            }
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions roundedCorners(int radius) {
        if (option != null) {
            // transform replaces any earlier transformation, so chaining roundedCorners and then
            // blackWhite keeps only the black-and-white one; radius is in pixels.
            option.transform(new RoundedCorners(radius));
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions roundedCornersExcept(Context context, int radius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        if (option != null) {
            RoundCornerTransformation transformation = new RoundCornerTransformation(context, radius);
            transformation.setExceptCorner(topLeft, topRight, bottomLeft, bottomRight);
            option.transform(transformation);
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions gaussianBlur(Context context, int blurRadius) {
        if (option != null) {
            option.transform(new BlurTransformation(context, blurRadius));
        }
        return this;
    }
    
    @Override
    public IISSLoadOptions blackWhite() {
        if (option != null) {
            option.transform(new BlackWhiteTransformation());
        }
        return this;
    }
    
    @Override
    public RequestOptions build() {
        // Returns the live object, so setters called after build still change what a request using
        // it will apply.
        return option;
    }
}
