/*
 * Loading indicator that cannot be cancelled and does not dim the screen behind it, and that plays
 * a frame animation each time it is shown with a text.
 */
package com.ixrelin.esong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.esong.R;

public class LoadingDialog extends Dialog {

    private TextView mLoadingTv;
    private final ImageView loadingImg;

    public LoadingDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        // A dim of 0 leaves the screen behind undarkened.
        getWindow().setDimAmount(0.0f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_progress_common);
        mLoadingTv = findViewById(R.id.loading_tv);
        loadingImg = findViewById(R.id.progress_iv);
        mLoadingTv.setVisibility(View.GONE);
    }


    public void show(String loadingText) {
        // The drawable is set again on every show, then cast to AnimationDrawable and started; a
        // resource that is not a frame animation would make the cast throw.
        loadingImg.setImageResource(R.drawable.loading_frame_anim);
        AnimationDrawable loadingAnim = (AnimationDrawable) loadingImg.getDrawable();
        loadingAnim.start();
        mLoadingTv.setText(loadingText);
        show();
    }
}
