/*
 * Keeps a WebActivity's content view as tall as the window's visible area. The constructor
 * attaches a global-layout listener to the first child of android.R.id.content. Each layout pass
 * recomputes the visible height and writes it to the child's layout params only when it has
 * changed. refreshUi clears the stored value to force that step.
 */
package com.ixrelin.esong.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixrelin.esong.activity.WebActivity;

/**
 * 根据窗口可见区域调整WebActivity内容View的高度
 */
public class AndroidkeyboardHeight {

    private View mChildOfContent;
    private WebActivity mActivity;
    private int usableHeightPrevious;
    private int oldHeight;
    private FrameLayout.LayoutParams frameLayoutParams;


    public AndroidkeyboardHeight(WebActivity context) {
        mActivity = context;
        FrameLayout content = context.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        oldHeight = frameLayoutParams.height;
    }

    /**
     * 刷新UI
     */
    public void refreshUi() {
        if (mChildOfContent != null) {
            mChildOfContent.invalidate();
            // Zeroing the stored height makes the next comparison differ, so the height is applied
            // again even when the visible area is unchanged.
            usableHeightPrevious = 0;
            possiblyResizeChildOfContent();
        }
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            // In immersion mode the content extends under the status bar and takes the whole sum.
            // Otherwise the status bar height from ScreenUtils is subtracted, so 1500 becomes 1440
            // with a 60-pixel bar.
            if (mActivity.isImmersion()) {
                frameLayoutParams.height = usableHeightNow;
            } else {
                frameLayoutParams.height = usableHeightNow - ScreenUtils.getInstance().getStatusBarHeight(mActivity);
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Adds the top of the decor view's visible frame, used as the status bar height, to the
     * content child's visible height. For example, a frame from 60 to 1500 gives 1440 + 60 = 1500.
     */
    private int computeUsableHeight() {
        //状态栏高度
        Rect r = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int statusBarHeight = r.top;
        //webView窗口高度
        Rect rect = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(rect);
        //webviewView高度+statusBar高度
        int webViewH = rect.bottom - rect.top;
        return webViewH + statusBarHeight;
    }

}
