/*
 * Builds the system intents, without starting them, for taking a photo into a given uri, picking
 * an image from the gallery and opening the dialer with a number. The caller starts them and
 * handles any result.
 */
package com.ixrelin.esong.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 常用系统Intent
 */
public class IntentUtils {

    /**
     * 系统相机拍照，照片写入outputUri（7.0以上为FileProvider的content uri，需授予读写权限）
     */
    public static Intent getCameraIntent(Uri outputUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // The grant flags let the camera app write through a content uri it would otherwise have
        // no access to.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * 系统相册选择一张图片，结果的getData()为content uri
     */
    public static Intent getPhotoIntent() {
        // Picks from external image storage only; the result comes back through the caller's
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 打开拨号界面并填入号码（不直接拨出）
     */
    public static Intent getDialIntent(String phoneNumber) {
        // ACTION_DIAL needs no call permission, because the user still presses the call button.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
    }
}
