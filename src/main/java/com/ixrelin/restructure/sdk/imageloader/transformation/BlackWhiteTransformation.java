/*
 * Glide transformation that redraws a bitmap through a zero-saturation colour matrix into a pooled
 * bitmap of the same size, giving a grey image with alpha unchanged. equals, hashCode and the
 * disk-cache key all derive from one fixed id, so every instance is interchangeable for Glide's
 * caches.
 */
package com.ixrelin.restructure.sdk.imageloader.transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 黑白（灰度）效果：用饱和度为0的ColorMatrix重绘图片，透明度不变。
 */
public class BlackWhiteTransformation extends BitmapTransformation {

    private static final String ID = "com.ixrelin.restructure.sdk.imageloader.transformation.BlackWhiteTransformation.1";
    /**
     * These bytes feed the disk-cache key, so changing ID stops earlier cached results from
     * matching.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // outWidth and outHeight are ignored; the result keeps the source size. ARGB_8888 can hold
        // the alpha of any source.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 writes the same weighted sum of R, G and B into all three colour channels.
        colorMatrix.setSaturation(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // The class has no fields, so any two instances are equal.
        return o instanceof BlackWhiteTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
