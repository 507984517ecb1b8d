/*
 * Glide transformation that draws the source through a clamped BitmapShader as a rounded rectangle
 * the size of the source. It then fills back square corners for any corner marked as excepted. The
 * pixel radius and the four corner flags make up equals, hashCode and the disk-cache key, so each
 * shape is cached separately. Calling setExceptCorner after the object is handed to Glide changes
 * the identity under which its results were cached.
 */
package com.ixrelin.restructure.sdk.imageloader.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆角效果：用BitmapShader画圆角矩形；通过setExceptCorner指定的角不做圆角，保持直角。
 * 半径以dp传入，按屏幕密度换算成px。
 */
public class RoundCornerTransformation extends BitmapTransformation {

    private static final String ID = "com.ixrelin.restructure.sdk.imageloader.transformation.RoundCornerTransformation.1";

    /**
     * 圆角半径，单位px
     */
    private final float radius;

    private boolean exceptTopLeft;
    private boolean exceptTopRight;
    private boolean exceptBottomLeft;
    private boolean exceptBottomRight;

    /**
     * @param radiusDp 圆角半径，单位dp
     */
    public RoundCornerTransformation(Context context, int radiusDp) {
        // For example, 8 dp at density 3.0 gives 24 px. The value stays a float, so fractional
        // radii are kept.
        this.radius = context.getResources().getDisplayMetrics().density * radiusDp;
    }

    /**
     * 设置不做圆角的角，传true的角保持直角
     */
    public void setExceptCorner(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        this.exceptTopLeft = topLeft;
        this.exceptTopRight = topRight;
        this.exceptBottomLeft = bottomLeft;
        this.exceptBottomRight = bottomRight;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // Output keeps the source size; outWidth and outHeight are not used.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The shader paints source pixels at the same coordinates, so every shape drawn below
        // shows the matching part of the image.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Canvas canvas = new Canvas(result);
        // Glide's pool hands out bitmaps cleared to transparent, so the areas outside the rounded
        // shape stay transparent.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // 不需要圆角的角，用同一个shader补画一个半径大小的方块，盖住圆弧缺口
        if (exceptTopLeft) {
            // With radius 24 px, this fills the 24x24 square at the top left, covering the arc cut
            // out there.
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (exceptTopRight) {
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }
        if (exceptBottomLeft) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        if (exceptBottomRight) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundCornerTransformation)) {
            return false;
        }
        RoundCornerTransformation other = (RoundCornerTransformation) o;
        // Float radii are compared exactly, so 8 dp at two different densities gives unequal
        // transformations.
        return other.radius == radius
                && other.exceptTopLeft == exceptTopLeft
                && other.exceptTopRight == exceptTopRight
                && other.exceptBottomLeft == exceptBottomLeft
                && other.exceptBottomRight == exceptBottomRight;
    }

    @Override
    public int hashCode() {
        // For a fixed radius, the 16 corner combinations always give 16 different hash codes.
        return ID.hashCode() * 31 + Float.floatToIntBits(radius) * 16 + cornerBits();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Radius 24.0 with only the top left kept square gives the key ID + "24.0_1".
        messageDigest.update((ID + radius + "_" + cornerBits()).getBytes(CHARSET));
    }

    /**
     * 四个直角标记压成4位：左上1、右上2、左下4、右下8
     */
    private int cornerBits() {
        // For example, keeping the top left and bottom right square gives 1 | 8, which is 9.
        return (exceptTopLeft ? 1 : 0)
                | (exceptTopRight ? 2 : 0)
                | (exceptBottomLeft ? 4 : 0)
                | (exceptBottomRight ? 8 : 0);
    }
}
