/*
 * Bottom sheet with camera, album and cancel choices. The views are found and wired in initView
 * during construction, so setAlbumVisibility and setOnAlbumListener can be chained right after the
 * constructor. Each choice dismisses the sheet and then calls the matching listener method when a
 * listener is set.
 */
package com.ixrelin.esong.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixrelin.esong.R;

public class OpenAlbumDialog extends BaseBottomDialog {
    private TextView openCameraTv, openAlbumTv, cancelTv;
    /**
     * May be null, and clicks then only close the sheet.
     */
    private OpenAlbumListener mListener;
    private View openAlbumLine;

    public OpenAlbumDialog(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        setContentView(R.layout.dialog_open_album);
        openCameraTv = findViewById(R.id.open_camera_tv);
        openAlbumTv = findViewById(R.id.open_album_tv);
        openAlbumLine = findViewById(R.id.open_album_line);
        cancelTv = findViewById(R.id.cancel_tv);
        setListener();
    }

    private void setListener() {
        openCameraTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback, so the sheet is closing when the caller
                // starts the camera.
                OpenAlbumDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onOpenCamera();
                }
            }
        });
        openAlbumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenAlbumDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onOpenAlbum();
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenAlbumDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }

    /**
     * 控制相册选项及其分隔线是否显示
     */
    public OpenAlbumDialog setAlbumVisibility(boolean visible) {
        // The option and its divider change together, so no stray line remains when the album row
        // is hidden.
        openAlbumTv.setVisibility(visible ? View.VISIBLE : View.GONE);
        openAlbumLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public OpenAlbumDialog setOnAlbumListener(OpenAlbumListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Exactly one method is called per choice, after the sheet is dismissed.
     */
    public interface OpenAlbumListener {
        void onOpenCamera();

        void onOpenAlbum();

        void onCancel();
    }

}
