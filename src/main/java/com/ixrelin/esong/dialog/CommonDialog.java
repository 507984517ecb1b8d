/*
 * Builds a general message dialog with a title, content text and either an ok and cancel pair or
 * one single button. The views are found and given default texts in initView, which runs during
 * construction, so the chained setters can be called before the dialog is shown. showDefaultDialog
 * and showSingleDialog choose which button row is visible and then show. Each button closes the
 * dialog first and only then calls the listener set for it, if any.
 */
package com.ixrelin.esong.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelin.esong.R;

public class CommonDialog extends FullScreenDialog {
    private static final String TAG = "CommonDialog";

    private TextView mContentTv;
    private Button mOkBtn;
    private Button mCancelBtn;
    private Button mSingleBtn;

    private LinearLayout mTwoBtnLl;

    private TextView mDialogTitleTv;
    private ImageView mDialogTopIv;

    private View.OnClickListener mOkListener;
    private View.OnClickListener mCancelListener;
    private View.OnClickListener mSingleListener;

    public CommonDialog(Context context) {
        super(context);
    }

    /**
     * Called from the FullScreenDialog constructor, so every view field is set before any setter
     * can run.
     */
    @Override
    public void initView() {
        setContentView(R.layout.dialog_common);
        mDialogTopIv = findViewById(R.id.dialog_top_iv);
        mDialogTitleTv = findViewById(R.id.dialog_title_tv);
        mContentTv = findViewById(R.id.content_tv);
        mTwoBtnLl = findViewById(R.id.two_btn_ll);
        mOkBtn = findViewById(R.id.ok_btn);
        mCancelBtn = findViewById(R.id.cancel_btn);
        mSingleBtn = findViewById(R.id.single_btn);

        // Default look: the title text is shown, while the top image and the single button stay
        // hidden until setTopImg or showSingleDialog.
        mDialogTopIv.setVisibility(View.GONE);
        mDialogTitleTv.setVisibility(View.VISIBLE);
        mSingleBtn.setVisibility(View.GONE);

        mDialogTitleTv.setText(R.string.dialog_default_title_txt);
        mOkBtn.setText(R.string.confirm_txt);
        mCancelBtn.setText(R.string.cancel_txt);
        mSingleBtn.setText(R.string.i_know);

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs; with a null listener the click
                // still closes it.
                CommonDialog.this.dismiss();
                if (mOkListener != null) {
                    mOkListener.onClick(v);
                }
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.this.dismiss();
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
            }
        });
        mSingleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.this.dismiss();
                if (mSingleListener != null) {
                    mSingleListener.onClick(v);
                }
            }
        });

    }

    /**
     * Shows the image above the title; the title stays visible as well.
     */
    public CommonDialog setTopImg(int resId) {
        mDialogTopIv.setImageResource(resId);
        mDialogTopIv.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setDialogTitle(String msg) {
        mDialogTitleTv.setText(msg);
        return this;
    }

    public CommonDialog setDialogTitle(int resId) {
        mDialogTitleTv.setText(resId);
        return this;
    }

    public CommonDialog setContent(String msg) {
        mContentTv.setText(msg);
        return this;
    }

    public CommonDialog setContent(int resId) {
        mContentTv.setText(resId);
        return this;
    }

    public CommonDialog setOkMsg(String msg) {
        mOkBtn.setText(msg);
        return this;
    }

    public CommonDialog setOkMsg(int resId) {
        mOkBtn.setText(resId);
        return this;
    }

    public CommonDialog setCancelMsg(String msg) {
        mCancelBtn.setText(msg);
        return this;
    }

    public CommonDialog setCancelMsg(int resId) {
        mCancelBtn.setText(resId);
        return this;
    }

    public CommonDialog setSingleMsg(String msg) {
        mSingleBtn.setText(msg);
        return this;
    }

    public CommonDialog setSingleMsg(int resId) {
        mSingleBtn.setText(resId);
        return this;
    }

    /**
     * Passing null clears the listener, and the ok button then only closes the dialog.
     */
    public CommonDialog setOkListener(View.OnClickListener listener) {
        mOkListener = listener;
        return this;
    }

    public CommonDialog setCancelListener(View.OnClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public CommonDialog setSingleListener(View.OnClickListener listener) {
        mSingleListener = listener;
        return this;
    }

    /**
     * One value sets both back-press cancel and cancel on a touch outside.
     */
    public CommonDialog setCancelValue(boolean cancelValue) {
        this.setCancelable(cancelValue);
        this.setCanceledOnTouchOutside(cancelValue);

        return this;
    }

    /**
     * Hides the ok and cancel row and shows the single button, so the two layouts never show
     * together.
     */
    public void showSingleDialog() {
        mTwoBtnLl.setVisibility(View.GONE);
        mSingleBtn.setVisibility(View.VISIBLE);
        show();
    }

    /**
     * Brings back the two-button row and hides the single button, so a dialog first shown as
     * single can be reused with two buttons.
     */
    public void showDefaultDialog() {
        mTwoBtnLl.setVisibility(View.VISIBLE);
        mSingleBtn.setVisibility(View.GONE);
        show();
    }
}
