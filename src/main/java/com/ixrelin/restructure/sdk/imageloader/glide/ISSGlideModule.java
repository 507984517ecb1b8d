/*
 * Sets Glide's startup options from ISSImage: when a cache path is set, its folder is created and,
 * if the cache size is positive, Glide's disk cache is put there with that size.
 */
package com.ixrelin.restructure.sdk.imageloader.glide;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.ixrelin.restructure.sdk.imageloader.ISSImage;

import java.io.File;

/**
 * The app's AppGlideModule.
 * AppGlideModule implementation must be annotated with @GlideModule to be used.
 */
@GlideModule
public class ISSGlideModule extends AppGlideModule {
    
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for older module declarations.
        return false;
    }
    
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Read once, when Glide first initializes, so the path and size must be set on ISSImage
        // before any image load; a path with size 0 creates the folder but keeps Glide's default
        // disk cache.
        if (!TextUtils.isEmpty(ISSImage.getInstance().getmCachePath())) {
            File file = new File(ISSImage.getInstance().getmCachePath());
            if (!file.exists()) {
                file.mkdirs();
            }
            if (ISSImage.getInstance().getmCacheSize() > 0) {
                builder.setDiskCache(new DiskLruCacheFactory(ISSImage.getInstance().getmCachePath(), ISSImage.getInstance().getmCacheSize()));
            }
        }
    }
}
