/*
 * Fluent options contract for image loading. Each setter returns an options object so calls can be
 * chained. build produces the loader-specific request R, and configTran turns the library-neutral
 * ISSLoadOptions.Config into the type T. ISSLoadOptions implements it by delegating to
 * ISSGlideOption.
 */
package com.ixrelin.restructure.sdk.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface IISSLoadOptions<T, R> {
    /**
     * Setters are declared to return the raw interface, so a chain loses the implementing type
     * unless that class narrows the return type, as ISSLoadOptions does.
     */
    IISSLoadOptions initOption();

    R build();

    IISSLoadOptions placeholder(int placeholder);

    IISSLoadOptions placeholder(Drawable drawable);

    IISSLoadOptions error(int res); 

    IISSLoadOptions error(Drawable drawable);

    IISSLoadOptions dontAnimate();

    IISSLoadOptions fallBack(int res);

    IISSLoadOptions fallBack(Drawable res);

    IISSLoadOptions centerCrop();

    IISSLoadOptions fitCenter();

    IISSLoadOptions centerInside();

    IISSLoadOptions circleCrop();

    IISSLoadOptions circleInside();

    T configTran(ISSLoadOptions.Config config);

    IISSLoadOptions setImgLoadConfig(ISSLoadOptions.Config config);

    IISSLoadOptions setGifLoadConfig(ISSLoadOptions.Config config);

    IISSLoadOptions disMemoryCache();

    IISSLoadOptions disSDCache();

    IISSLoadOptions resize(int width, int height);

    IISSLoadOptions asCircle();

    IISSLoadOptions disallowHardwareConfig();

    /**
     * ISSLoadOptions declares integer disk-cache codes, NONE through AUTOMATIC, for this kind of
     * argument.
     */
    IISSLoadOptions setDiskCache(int type);

    IISSLoadOptions roundedCorners(int dp);

    IISSLoadOptions roundedCornersExcept(Context context, int dp, boolean isTopLeftRadius, boolean isTopRightRadius, boolean isBottomLeftRadius, boolean isBottomRightRadius);

    IISSLoadOptions gaussianBlur(Context context, int radius);

    IISSLoadOptions blackWhite();
}
