/*
 * Base for dialogs with a full-screen theme, with the same lazy loading indicator as the bottom
 * base. Subclasses fill their content in initView from either constructor. onCreate, on first
 * show, turns off cancel on an outside touch, lets the window resize for the keyboard and sets the
 * system bar colour from getStatusColor.
 */
package com.ixrelin.esong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ixrelin.esong.R;
import com.ixrelin.esong.utils.BarUtils;

public abstract class FullScreenDialog extends Dialog {

    private LoadingDialog mLoadingDialog;

    public Context mContext;

    public FullScreenDialog(Context context) {
        super(context, R.style.dialog_full_screen);
        this.mContext = context;
        // Runs before the subclass's field initializers, so initView must not depend on them.
        initView();
    }


    public FullScreenDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        setCanceledOnTouchOutside(false);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // getStatusColor is called here, so a subclass that overrides it changes the bar colour.
        BarUtils.setSystemBarStatus(getWindow(), getStatusColor());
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
        // Dismissed first, then shown again with the new text on the same instance.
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


    /**
     * The default colour comes from a resource; subclasses may override this to change it.
     */
    public int getStatusColor() {
        return getContext().getResources().getColor(R.color.dialog_window_background_color);
    }
}
