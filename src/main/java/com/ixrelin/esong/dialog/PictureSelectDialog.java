/*
 * Bottom sheet with camera, album and cancel options that reports the first two to a listener set
 * by setCallback. Views are found and wired in initView, which runs during construction. The
 * options close the sheet differently: cancel always dismisses, album dismisses only after the
 * listener is called, and camera leaves the sheet open.
 */
package com.ixrelin.esong.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixrelin.esong.R;

public class PictureSelectDialog extends BaseBottomDialog {
    private TextView openCamera;
    private TextView openAlbumTv;
    private TextView cancelTv;
    private Listener mListener;


    public PictureSelectDialog(Context context) {
        super(context);
    }

    public interface Listener {
        void onOpenCamera();

        void onOpenAlbum();
    }

    /**
     * Not chainable; with null, camera and album clicks do nothing and the sheet stays open.
     */
    public void setCallback(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public void initView() {
        setContentView(R.layout.dialog_picture_select);
        openCamera = findViewById(R.id.open_camera);
        openAlbumTv = findViewById(R.id.open_album_tv);
        cancelTv = findViewById(R.id.cancel_tv);

        setListener();
    }

    private void setListener() {
        // 拍照点击
        openCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet stays showing after this callback, so closing it is up to the caller.
                if (mListener != null) {
                    mListener.onOpenCamera();
                }
            }
        });

        // 选择相册点击
        openAlbumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss follows the callback and happens only when a listener is set.
                if (mListener != null) {
                    mListener.onOpenAlbum();
                    PictureSelectDialog.this.dismiss();
                }
            }
        });

        // 取消点击
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureSelectDialog.this.dismiss();
            }
        });
    }
}
