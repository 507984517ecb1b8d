/*
 * Library-neutral options builder that callers pass to ISSImage's load methods. initOption creates
 * an ISSGlideOption; each fluent method forwards to it and returns this, so a chained call keeps
 * the ISSLoadOptions type. build returns whatever the delegate builds, typed only as Object. The
 * Config pixel formats and the disk-cache codes are declared here, so callers never touch the
 * delegate's library.
 */
package com.ixrelin.restructure.sdk.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixrelin.restructure.sdk.imageloader.glide.ISSGlideOption;

/**
 * 配置类
 */

public class ISSLoadOptions implements IISSLoadOptions<ISSLoadOptions.Config, Object> {
    /**
     * Pixel format given to setImgLoadConfig and setGifLoadConfig; configTran in this class
     * returns it unchanged.
     */
    public enum Config {
        /**
         * 每个像素2字节，无透明通道
         */
        RGB_565,

        /**
         * 每个像素4字节
         */
        ARGB_8888
    }

    // 磁盘缓存类型
    public static final int DATA = 1;

    /**
     * Like DATA, ALL, AUTOMATIC and NONE, this code goes through setDiskCache unchanged, and the
     * delegate decides what cache strategy it means.
     */
    public static final int RESOURCE = 2;

    public static final int ALL = 3;

    public static final int AUTOMATIC = 4;

    public static final int NONE = 0;

    /**
     * Delegate that receives every call. It is replaced, and all earlier settings are lost, each
     * time initOption runs.
     */
    private IISSLoadOptions options;

    public ISSLoadOptions() {
        // Running initOption in the constructor means options is set before any setter can be
        // called.
        initOption();
    }

    @Override
    public ISSLoadOptions initOption() {
        // A fresh delegate on every call, so calling initOption on a configured instance discards
        // everything set so far.
        options = new ISSGlideOption();
        options.initOption();
        return this;
    }

    @Override
    public ISSLoadOptions placeholder(int placeholder) {
        // Every setter has this shape: forward to the delegate, ignore its return value, and
        // return this.
        options.placeholder(placeholder);

        return this;
    }

    @Override
    public ISSLoadOptions placeholder(Drawable drawable) {
        options.placeholder(drawable);

        return this;
    }

    @Override
    public ISSLoadOptions error(int res) {
        options.error(res);

        return this;
    }

    @Override
    public ISSLoadOptions error(Drawable drawable) {
        options.error(drawable);

        return this;
    }

    @Override
    public ISSLoadOptions dontAnimate() {
        options.dontAnimate();

        return this;
    }

    @Override
    public ISSLoadOptions fallBack(int res) {
        options.fallBack(res);

        return this;
    }

    @Override
    public ISSLoadOptions circleInside() {
        options.circleInside();

        return this;
    }

    @Override
    public ISSLoadOptions fallBack(Drawable res) {
        options.fallBack(res);

        return this;
    }

    @Override
    public ISSLoadOptions centerCrop() {
        options.centerCrop();

        return this;
    }

    @Override
    public ISSLoadOptions fitCenter() {
        options.fitCenter();

        return this;
    }

    @Override
    public ISSLoadOptions centerInside() {
        options.centerInside();

        return this;
    }

    @Override
    public ISSLoadOptions circleCrop() {
        options.circleCrop();

        return this;
    }

    @Override
    public ISSLoadOptions setImgLoadConfig(ISSLoadOptions.Config config) {
        options.setImgLoadConfig(config);

        return this;
    }

    @Override
    public ISSLoadOptions setGifLoadConfig(ISSLoadOptions.Config config) {
        options.setGifLoadConfig(config);

        return this;
    }

    @Override
    public ISSLoadOptions disMemoryCache() {
        options.disMemoryCache();

        return this;
    }

    @Override
    public ISSLoadOptions disSDCache() {
        options.disSDCache();

        return this;
    }

    @Override
    public ISSLoadOptions resize(int width, int height) {
        // Width and height reach the delegate as given; nothing here checks their range.
        options.resize(width, height);

        return this;
    }

    @Override
    public ISSLoadOptions asCircle() {
        options.asCircle();

        return this;
    }

    @Override
    public ISSLoadOptions disallowHardwareConfig() {
        options.disallowHardwareConfig();

        return this;
    }

    @Override
    public ISSLoadOptions setDiskCache(int type) {
        // The int is not checked against the declared codes, so a value outside 0 to 4 reaches the
        // delegate as is.
        options.setDiskCache(type);

        return this;
    }

    @Override
    public ISSLoadOptions roundedCorners(int dp) {
        options.roundedCorners(dp);

        return this;
    }

    @Override
    public ISSLoadOptions roundedCornersExcept(Context context, int dp, boolean isTopLeftRadius, boolean isTopRightRadius, boolean isBottomLeftRadius, boolean isBottomRightRadius) {
        // The four corner flags are forwarded in top-left, top-right, bottom-left, bottom-right
        // order, and the delegate decides how dp and the context are used.
        options.roundedCornersExcept(context, dp, isTopLeftRadius, isTopRightRadius, isBottomLeftRadius, isBottomRightRadius);

        return this;
    }

    @Override
    public ISSLoadOptions gaussianBlur(Context context, int radius) {
        // Context and radius pass through unchecked.
        options.gaussianBlur(context, radius);

        return this;
    }

    @Override
    public ISSLoadOptions blackWhite() {
        options.blackWhite();

        return this;
    }

    @Override
    public Object build() {

        // The built request is typed Object here, so a consumer must cast it to the delegate's
        // request type.
        return options.build();
    }

    @Override
    public Config configTran(Config config) {

        // Identity conversion, because for this class the type T is Config itself.
        return config;
    }
}
