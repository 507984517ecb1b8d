/*
 * Shared base for the app's activities. It ties each activity into RootApplication's activity
 * list, an in-page loading view and a modal loading dialog. onCreate may relaunch the app when
 * state is being restored, then sets the window animation and status bar from two overridable
 * hooks. onStart registers the activity; onDestroy unregisters it, cancels requests queued under
 * TAG and dismisses a showing dialog. The loading view is searched for in the root view that
 * initContentView inflated, so without that inflation loadingView stays null and setViewShowStatus
 * does nothing.
 */
package com.ixrelin.esong.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ixrelin.esong.R;
import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.dialog.LoadingDialog;
import com.ixrelin.esong.manager.SSLogManager;
import com.ixrelin.esong.request.BaseRequestsManager;
import com.ixrelin.esong.utils.AppUtils;
import com.ixrelin.esong.utils.BarUtils;
import com.ixrelin.esong.widget.LoadingView;
import com.ixrelin.restructure.sdk.base.BaseActivity;

public abstract class SSBaseActivity extends BaseActivity {

    /**
     * Simple class name, used both as the log tag and as the key passed to
     * BaseRequestsManager.cancel in onDestroy, so every instance of one subclass uses the same
     * key.
     */
    public String TAG = getClass().getSimpleName();

    private View mRootView;

    /**
     * Null when the layout holds no view with the loading tag; every setViewShowStatus call then
     * returns at once.
     */
    protected LoadingView loadingView;

    private LoadingDialog mLoadingDialog;

    /**
     * Status codes for setViewShowStatus; any other value matches no case and changes nothing.
     */
    protected static final int LOADING = 0;
    protected static final int LOADING_SMALL = 1;
    protected static final int FAIL_LOADING = 2;
    protected static final int SUCCESS = 3;
    protected static final int EMPTY = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A non-null bundle means the system is recreating this activity from saved state; the app
        // is relaunched instead, and this happens before super.onCreate.
        if (savedInstanceState != null) {
            SSLogManager.e(TAG, "oncreate savedInstanceState = " + savedInstanceState);
            AppUtils.relaunchApp();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(getAnimationId());
        // 0 is the hook's default and selects the stock system-bar styling; any other value is
        // passed on as the status bar color.
        if (getStatusBarColor() == 0) {
            BarUtils.setSystemBarStatus(this);
        } else {
            BarUtils.setStatusBarColor(this, getStatusBarColor());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Added on every start but removed only in onDestroy.
        RootApplication.getInstance().addActivity(this);
    }

    /**
     * 根Activity统一处理onDestroy方法中的内容
     */
    @Override
    protected void onDestroy() {
        RootApplication.getInstance().removeActivity(this);

        BaseRequestsManager.cancel(TAG);

        // The dialog is dismissed and dropped only while it is still showing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        super.onDestroy();

    }

    @Override
    protected void initContentView(final int layoutResID) {
        // Inflated with no parent and kept in mRootView so initLoadingView can search it for the
        // loading view.
        mRootView = LayoutInflater.from(this).inflate(layoutResID, null);
        super.setContentView(mRootView);
    }

    @Override
    protected void initLoadingView() {
        if (mRootView != null) {
            // Found by the tag string from resources rather than by id, so any layout that tags a
            // LoadingView this way gets this handling.
            loadingView = (LoadingView) mRootView.findViewWithTag(getResources().getString(
                    R.string.loading_view_tag));
            if (loadingView != null) {
                loadingView.setLoadingViewClickListener(new LoadingView.onLoadingViewClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on the loading view are forwarded to the overridable refresh hook.
                        SSBaseActivity.this.onRefreshLoadView();
                    }
                });
            }
        }
    }

    @Override
    protected void setViewShowStatus(int status) {
        setViewShowStatus(status, "");
    }

    protected void setViewShowStatus(final int status, String message) {
        // -1 for color and resource means the loading view keeps its current ones.
        setViewShowStatus(status, message, -1, -1);
    }

    /**
     * @param status
     * @param message
     * @param color:
     *            EMPTY_TIPS 页面显示的提示文字颜色值
     * @param resource:
     *            EMPTY_TIPS 页面显示的图片资源
     */
    protected void setViewShowStatus(final int status, String message, int color, int resource) {
        if (null == loadingView) {
            return;
        }
        // Each case makes the loading view and one of its states visible, except SUCCESS, which
        // hides the whole view; only EMPTY uses the message.
        switch (status) {
            case LOADING:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setLoadingVisibility(View.VISIBLE);
                break;
            case LOADING_SMALL:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setSmallLoadingVisibility(View.VISIBLE);
                break;
            case FAIL_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setFailLoadVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                loadingView.setVisibility(View.GONE);
                break;
            case EMPTY:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setEmptyVisibility(View.VISIBLE, message);

                // For example setViewShowStatus(EMPTY, msg, color, -1) recolors the tip text but
                // keeps the current image.
                if (color != -1) {
                    loadingView.setFailTipsTextColor(color);
                }

                if (resource != -1) {
                    loadingView.setFailLoadImage(resource);
                }
                break;
        }
    }

    /**
     * 刷新加载界面，请调用此方法，以便加载, 子类可以重写该方法, 进行页面的重新加载.
     */
    protected void onRefreshLoadView() {

    }

    public void showLoadingDialog(String msg) {
        // Created lazily on first use and reused afterwards, since hideLoadingDialog only
        // dismisses it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        // While the dialog is showing, another call is ignored, so its text stays the first
        // message.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show(msg);
        }

    }

    public void showLoadingDialog(int msg) {
        showLoadingDialog(getString(msg));
    }

    /**
     * 隐藏加载对话框
     */
    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 动画
     *
     * @return 动画资源ID
     */
    protected int getAnimationId() {
        return R.style.ActivityAnimation;
    }

    /**
     * 状态栏的颜色，为0的时候，则采用自带的灰色为背景
     *
     * @return 状态栏颜色的资源ID
     */
    protected int getStatusBarColor() {
        return 0;
    }


}
