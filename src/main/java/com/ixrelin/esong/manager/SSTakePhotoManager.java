/*
 * Lets a page take a photo or pick photos from the album, then uploads the chosen files and
 * reports the server's file records. takePhoto opens the camera or the album through
 * CommonTakePhotoManager, with a MyResultCallback wrapping the caller's callback. When a result
 * arrives, the media is logged and uploadImage resolves the file paths and sends them in one
 * multi-file request. The caller's callback receives the uploaded list on success and null on
 * failure; it is not called when the picker is cancelled or returns nothing.
 */
package com.ixrelin.esong.manager;

import android.app.Activity;
import android.util.Log;

import com.ixrelin.esong.entity.UploadFileInfo;
import com.ixrelin.esong.request.CommonRequestsManager;
import com.ixrelin.esong.request.SSListCallback;
import com.ixrelin.esong.widget.CustomToast;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择入口类
 */

public class SSTakePhotoManager {

    private static final String TAG = "SSTakePhotoManager";

    private static SSTakePhotoManager instance;

    private SSTakePhotoManager() {

    }

    public static SSTakePhotoManager getInstance() {
        if (instance == null) {
            instance = new SSTakePhotoManager();
        }
        return instance;
    }

    /**
     * Any type other than TYPE_CAMERA opens the album. A count above 9 is capped, so 12 becomes 9;
     * the camera path does not use count.
     */
    public void takePhoto(int type, Activity activity, int count, TakePhotoResultCallback callback) {
        if (count > 9) {
            count = 9;
        }
        if (type == TYPE_CAMERA) {
            CommonTakePhotoManager.getInstance().openCamera(activity, new MyResultCallback(callback));
        } else {
            CommonTakePhotoManager.getInstance().openPhotoAlbum(activity, count, false, new MyResultCallback(callback));
        }
    }

    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PHOTO = 2;


    /**
     * Bridges the picker's result to the upload; one instance is created per takePhoto call and
     * holds that call's callback.
     */
    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {

        private TakePhotoResultCallback mCallback;

        public MyResultCallback(TakePhotoResultCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // A null result returns without calling the caller's callback.
            if (result == null) {
                return;
            }
            for (LocalMedia media : result) {
                Log.e(TAG, "是否压缩:" + media.isCompressed());
                Log.e(TAG, "压缩:" + media.getCompressPath());
                Log.e(TAG, "原图:" + media.getPath());
                Log.e(TAG, "是否裁剪:" + media.isCut());
                Log.e(TAG, "裁剪:" + media.getCutPath());
                Log.e(TAG, "是否开启原图:" + media.isOriginal());
                Log.e(TAG, "原图路径:" + media.getOriginalPath());
                Log.e(TAG, "宽高: " + media.getWidth() + "x" + media.getHeight());
                Log.e(TAG, "Size: " + media.getSize());
            }
            uploadImage(result, mCallback);

        }

        @Override
        public void onCancel() {
            Log.e(TAG, "PictureSelector Cancel");
        }
    }

    private void uploadImage(List<LocalMedia> list, TakePhotoResultCallback callback) {
        // An empty selection also ends without a callback.
        if (list == null || list.size() == 0) {
            return;
        }

        // Each LocalMedia is reduced to the file path that CommonTakePhotoManager chooses for
        // upload, and all paths go out in one request.
        List<String> realImagePath = CommonTakePhotoManager.getInstance().getRealImagePath(list);
        new CommonRequestsManager(TAG).uploadMultiFile(realImagePath, new SSListCallback<UploadFileInfo>() {
            @Override
            public void onSucc(List<UploadFileInfo> data) {
                callback.onResult(data);
            }

            // On failure, the error text is shown as a toast and the caller gets null; the base
            // handler's return value is then passed on.
            @Override
            public boolean onFail(int errNo, String errStr) {
                CustomToast.showShort(errStr);
                callback.onResult(null);
                return super.onFail(errNo, errStr);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Receives the uploaded file records, or null when the upload failed.
     */
    public interface TakePhotoResultCallback {
        void onResult(List<UploadFileInfo> fileInfos);
    }
}
