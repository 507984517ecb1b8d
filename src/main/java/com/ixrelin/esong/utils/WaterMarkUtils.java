/*
 * Draws one line of text onto a copy of a bitmap, roughly centred, and returns the copy; the input
 * bitmap is left unchanged.
 */
package com.ixrelin.esong.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class WaterMarkUtils {

    /**
     * 绘制文字到居中位置
     *
     * @param context
     * @param bitmap
     * @param text
     * @param textSize
     * @param textColor
     * @return
     */
    public static Bitmap drawTextToCenter(Context context, Bitmap bitmap, String text, int textSize, int textColor) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(PixelUtils.dip2px(context, textSize));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Example: a 200x100 bitmap with 61x20 text bounds gives x = 139/2 = 69 (integer division)
        // and y = 60. y is the text baseline, so adding the bounds height places the glyphs about
        // midway vertically.
        float dstX = (bitmap.getWidth() - bounds.width()) / 2;// 字体坐标起点
        float dstY = (bitmap.getHeight() + bounds.height()) / 2;//

        return drawTextToBitmap(context, bitmap, text, paint, bounds, (int) dstX, (int) dstY);
    }

    /*
     * 绘制水印的实现方法
     */
    private static Bitmap drawTextToBitmap(Context context, Bitmap bitmap, String text, Paint paintText, Rect rect, int x, int y) {

        Bitmap.Config bitmapConfig = bitmap.getConfig();

        paintText.setDither(true); // 获取更清晰的图像采样
        paintText.setFilterBitmap(true);

        if (bitmapConfig == null) {
            // getConfig can return null for some bitmaps, and copy needs a concrete config, so
            // ARGB_8888 is used in that case.
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // 原图副本
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, x, y, paintText);// 在坐标 x,y 处用 paintText 绘制文字

        return bitmap;
    }
}
