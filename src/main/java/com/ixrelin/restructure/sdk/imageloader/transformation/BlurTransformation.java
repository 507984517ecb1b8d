/*
 * Glide transformation that copies the source into a pooled ARGB bitmap of the same size and blurs
 * it with three rounds of separable box blur, horizontal then vertical. Each pass is a
 * sliding-window average over radius pixels on either side. The radius is part of equals, hashCode
 * and the disk-cache key, so differently blurred results are cached apart.
 */
package com.ixrelin.restructure.sdk.imageloader.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 模糊效果：对像素做三遍横向+纵向的盒式模糊（box blur），效果接近高斯模糊，不依赖RenderScript。
 * radius为模糊半径（像素），<=0 时图片不变。
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.ixrelin.restructure.sdk.imageloader.transformation.BlurTransformation.1";

    /**
     * 三遍盒式模糊近似一次高斯模糊
     */
    private static final int PASSES = 3;

    private final int radius;

    /**
     * @param context 调用方传入，像素运算不需要它
     * @param radius  模糊半径，单位px
     */
    public BlurTransformation(Context context, int radius) {
        // context is not stored. The radius is used as given in pixels, without density scaling.
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // Output size follows the source, not outWidth and outHeight.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.setBitmap(null);

        if (radius <= 0) {
            return result;
        }

        // Two full-size int arrays cost 8 bytes per pixel on top of the bitmap: a 1000x1000 image
        // needs about 8 MB.
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < PASSES; i++) {
            // 横向结果写入buffer，纵向再写回pixels
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        // The blurred pixels are written back into the same pooled bitmap that holds the copy.
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * 一维盒式模糊：每个像素取其前后radius范围内（边缘处截断）像素的平均值，A/R/G/B分别计算。
     * 用滑动窗口累加，耗时与半径无关。
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        // A horizontal line is a row of width pixels with step 1. A vertical line is a column of
        // height pixels with step width, starting at the column index.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            long sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            int count = 0;
            // 初始窗口 [0, radius]
            for (int i = 0; i <= radius && i < length; i++) {
                int c = src[start + i * step];
                // Alpha is read with >>> so it comes out as 0 to 255 instead of negative.
                sumA += c >>> 24;
                sumR += (c >> 16) & 0xFF;
                sumG += (c >> 8) & 0xFF;
                sumB += c & 0xFF;
                count++;
            }
            // Trace of the row [0, 30, 60, 90] with radius 1: the windows {0,1}, {0,1,2}, {1,2,3}
            // and {2,3} give 15, 30, 60 and 75. Integer division truncates each channel.
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((int) (sumA / count) << 24)
                        | ((int) (sumR / count) << 16)
                        | ((int) (sumG / count) << 8)
                        | (int) (sumB / count);
                // 窗口右移：加入 i+radius+1，移出 i-radius
                int in = i + radius + 1;
                if (in < length) {
                    int c = src[start + in * step];
                    sumA += c >>> 24;
                    sumR += (c >> 16) & 0xFF;
                    sumG += (c >> 8) & 0xFF;
                    sumB += c & 0xFF;
                    count++;
                }
                int out = i - radius;
                if (out >= 0) {
                    int c = src[start + out * step];
                    sumA -= c >>> 24;
                    sumR -= (c >> 16) & 0xFF;
                    sumG -= (c >> 8) & 0xFF;
                    sumB -= c & 0xFF;
                    count--;
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Mixes the radius into the id hash so that different radii rarely share a hash code.
        return ID.hashCode() + radius * 1000;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Appending the radius to ID gives each radius its own disk-cache key.
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
