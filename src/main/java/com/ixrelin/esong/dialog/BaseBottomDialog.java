/*
 * Base for sheets that slide up from the bottom of the screen at full width, with a shared loading
 * indicator. Subclasses build their content in initView, which the constructor calls. The window
 * is sized, placed and animated in onCreate, when the dialog is first shown.
 */
package com.ixrelin.esong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ixrelin.esong.R;

public abstract class BaseBottomDialog extends Dialog {

    /**
     * Created on first use and reused by every later showLoadingDialog call.
     */
    private LoadingDialog mLoadingDialog;

    public Context mContext;

    public BaseBottomDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        this.mContext = context;
        // Runs inside this constructor, before the subclass's own field initializers, so initView
        // must not rely on them.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        // Width fills the screen, and height follows the content.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogWindow.setWindowAnimations(R.style.dialog_translate_animation);
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 子类必须进行的一些初始化
     */
    public abstract void initView();

    /**
     * 加载提示框
     */
    public void showLoadingDialog(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(mContext);
        }
        // A showing indicator is dismissed first, so the same instance is shown again with the new
        // text.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog.show(msg);
    }

    public void showLoadingDialog(int resId) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(mContext);
        }
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog.show(mContext.getString(resId));
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

}
