/*
 * Shrinks an image file. getBitmap decodes it with a sample size that brings it near 480x800,
 * rotates it by its EXIF orientation, and writes it to destPath as JPEG. It then lowers the
 * quality one step at a time until the file fits within maxSize kilobytes. The rotated bitmap is
 * returned, while the compressed form exists only in the file on disk.
 */
package com.ixrelin.esong.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static Bitmap getBitmap(String srcPath,String destPath,int maxSize){
        return scaleCompress(srcPath,destPath,maxSize);
    }

    /**
     * 大小压缩
     *
     * @param srcPath 源路径
     * @param destPath 目标路径
     * @param maxSize 最大体积（单位KB）
     * @return 压缩后的bitmap
     */
    private static Bitmap scaleCompress(String srcPath, String destPath,int maxSize) {
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight without allocating pixels. The
            // flag is then cleared so the second decode returns a bitmap.
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, newOpts);
            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            float maxHeight = 800f,maxWidth = 480f;
            int sampleSize = 1;
            // The longer side sets the factor, truncated to an int. A 4000x3000 image gives
            // 4000/480 = 8, a 3000x4000 image gives 4000/800 = 5, and a 400x300 image keeps 1. A
            // square image follows the width rule.
            if (w >= h && w > maxWidth) {
                sampleSize = (int) (newOpts.outWidth / maxWidth);
            } else if (w < h && h > maxHeight) {
                sampleSize = (int) (newOpts.outHeight / maxHeight);
            }
            newOpts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
            Bitmap result = BitmapFactory.decodeFile(srcPath, newOpts);
            if (result == null)return null;
            return qualityCompress(result,srcPath,destPath,maxSize);
        } catch (OutOfMemoryError e) {
            // On running out of memory the method requests a collection and returns null, the same
            // result as when the file cannot be decoded.
            System.gc();
            return null;
        }
    }

    /**
     * 质量压缩
     *
     * @param bitmap 源
     * @param srcPath 源路径
     * @param destPath 目标路径
     * @param maxSize 最大体积（单位KB）
     * @return 压缩后的bitmap
     */
    private static Bitmap qualityCompress(Bitmap bitmap,String srcPath,String destPath,int maxSize) {
        int rotation = rotateImageDegree(srcPath);
        Bitmap bmp = rotateImage(bitmap, rotation);
        try {
            int options = 100;
            /**源路径与目标路径不同时，先按原质量写出到目标路径*/
             if (!TextUtils.isEmpty(srcPath) && !srcPath.equals(destPath)){
                 FileOutputStream out = new FileOutputStream(new File(destPath));
                 bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                 out.flush();
                 out.close();
             }
             // Length is divided by 1024 with integer division, so 200.9 KB counts as 200 and fits
             // a limit of 200. Each pass rewrites the whole file one quality step lower (99, 98,
             // and so on) and stops at 0 even if the file is still too large. A missing file has
             // length 0 and ends the loop at once.
             while (options > 0 && (new File(destPath).length()) / 1024 > maxSize) {
                 options -= 1;
                 FileOutputStream out = new FileOutputStream(new File(destPath));
                 bmp.compress(Bitmap.CompressFormat.JPEG, options, out);
                 out.flush();
                 out.close();
             }
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * 旋转图片
     * @param bmp bmp
     * @param degree 旋转角度
     * @return 旋转后的bitmap
     */
    public static Bitmap rotateImage(Bitmap bmp,float degree){
        if(bmp == null || bmp.isRecycled()) return null;
        Matrix matrix = new Matrix();
        matrix.preRotate(degree);
        return Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);
    }

    /**
     * 旋转角度
     * @param path 文件路径
     * @return 旋转角度
     */
    private static int rotateImageDegree(String path){
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to an angle. Normal, mirrored and transposed
            // orientations, a missing tag and an unreadable file all give 0.
            switch (orientation){
                case  ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case  ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case  ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return degree;
    }
}
