/*
 * Prepares a bitmap for a 58mm thermal printer and encodes it as ESC/POS bytes. compressPic should
 * come first: it limits the width to 384 dots and flattens transparency onto white. draw2PxPoint
 * then thresholds each pixel to black or white and packs columns of 24 dots into 24-row bands. The
 * resulting byte array is sent to the printer as is.
 */
package com.ixrelin.sdk.printer.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * @Description: 图片打印工具类，把图片转换成 ESC/POS 位图打印指令
 */
public class PicPrintUtils {

    /**
     * 打印纸可打印宽度（点），58mm 打印机为 384 点
     */
    private static final int PRINT_WIDTH = 384;

    /**
     * 灰度低于此值的像素打印为黑点
     */
    private static final int GRAY_THRESHOLD = 128;

    /**
     * 压缩图片：宽度超过打印宽度时等比缩小到打印宽度，并把透明部分铺成白底，得到不透明的图片
     */
    public static Bitmap compressPic(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > PRINT_WIDTH) {
            // The scale preserves aspect ratio, and the result is at least 1 so a very flat image
            // still has a row; for example, 768x1000 becomes 384x500. Narrower images keep their
            // size and are not enlarged.
            height = Math.max(1, Math.round((float) height * PRINT_WIDTH / width));
            width = PRINT_WIDTH;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The white fill goes down before drawing, so transparent pixels end up white. Without it,
        // isBlack, which ignores alpha, would print transparent black as black dots.
        canvas.drawColor(Color.WHITE);
        // A null source rect draws the whole bitmap into the target rect, and FILTER_BITMAP_FLAG
        // smooths the downscale.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * 图片转打印数据（ESC * 33，24 点双密度位图模式）：
     * 先用 ESC 3 0 把行距设为 0，然后每 24 行像素为一条，每条发 ESC * 33 nL nH 和 宽度×3 字节
     * （每列自上而下 24 个点，高位在上），以换行结束；最后 ESC 2 恢复默认行距。
     */
    public static byte[] draw2PxPoint(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // width * height ints are read in one pass; this array size limits how large an image can
        // be encoded.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ESC 3 0：行距 0，条与条之间不留空白
        out.write(0x1B);
        out.write(0x33);
        out.write(0x00);

        // The final band may be shorter than 24 rows, and rows beyond the height are padded with
        // white. A 50-row image gives bands at 0, 24 and 48, and only rows 48 and 49 can print in
        // the last band.
        for (int top = 0; top < height; top += 24) {
            // ESC * 33 nL nH：nL + nH * 256 为本条的列数
            out.write(0x1B);
            out.write(0x2A);
            out.write(33);
            // This is the width in little-endian order; 384 gives nL = 128 and nH = 1, and 128 +
            // 256 * 1 = 384. The output is 3 + bands * (width * 3 + 6) + 2 bytes, so 384x50 gives
            // 3479 bytes.
            out.write(width & 0xFF);
            out.write((width >> 8) & 0xFF);
            for (int x = 0; x < width; x++) {
                for (int k = 0; k < 3; k++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int y = top + k * 8 + bit;
                        if (y < height && isBlack(pixels[y * width + x])) {
                            // Bit 0 is the topmost pixel of each byte and maps to 0x80. A column
                            // whose top 8 pixels are black therefore yields 0xFF as its first
                            // byte.
                            b |= 0x80 >> bit;
                        }
                    }
                    out.write(b);
                }
            }
            // 换行，走纸到下一条
            out.write(0x0A);
        }

        // ESC 2：恢复默认行距
        out.write(0x1B);
        out.write(0x32);
        return out.toByteArray();
    }

    /**
     * 按 0.299R + 0.587G + 0.114B 计算灰度，低于阈值为黑点
     */
    private static boolean isBlack(int color) {
        // Alpha is ignored. Pure red (255,0,0) gives 76 and prints black, while pure green gives
        // 149 and stays white.
        int gray = (int) (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114);
        return gray < GRAY_THRESHOLD;
    }
}
