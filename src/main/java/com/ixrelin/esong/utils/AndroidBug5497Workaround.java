/*
 * Resizes the activity's content view to fit the area the soft keyboard leaves visible. The
 * constructor attaches a global-layout listener to the first child of android.R.id.content. On
 * each layout pass, possiblyResizeChildOfContent compares the window's visible height with the
 * previous value and, when it has changed, sets the child's layout height and requests layout.
 * setWork switches between following the visible height and using the full root height unless the
 * keyboard covers more than a quarter of it, and then forces a recalculation. getInstance keeps
 * one weakly held instance and replaces it when asked for a different content child.
 */
package com.ixrelin.esong.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixrelin.esong.RootApplication;

import java.lang.ref.WeakReference;

/**
 * 根据窗口可见区域调整内容View的高度，避免软键盘遮挡输入框
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always applies a height. setWork resets it to 0 to
     * force the same.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private boolean isWork = false;
    // Held weakly: the layout listener on the activity's view keeps the instance while the view
    // lives, and a finished activity's view is not kept alive by this field.
    private volatile static WeakReference<AndroidBug5497Workaround> instance = new WeakReference<>(null);

    /**
     * The instance for this activity's content view; another activity gets its own.
     */
    public static AndroidBug5497Workaround getInstance(Activity activity) {
        View child = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        AndroidBug5497Workaround workaround = instance.get();
        // The first read, without the lock, skips locking when the cached instance already serves
        // this content child. The second read under the lock keeps two threads from both creating
        // an instance.
        if (workaround == null || workaround.mChildOfContent != child) {
            synchronized (AndroidBug5497Workaround.class) {
                workaround = instance.get();
                if (workaround == null || workaround.mChildOfContent != child) {
                    // Each new instance registers its own layout listener on the current content
                    // child.
                    workaround = new AndroidBug5497Workaround(activity);
                    instance = new WeakReference<>(workaround);
                }
            }
        }
        return workaround;
    }

    public AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // The cast holds because android.R.id.content is a FrameLayout. This params object is
        // later edited in place and applied with requestLayout.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();

    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            // The root view height stands for the height without the keyboard, and the difference
            // is the part the keyboard and system bars hide.
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (!isWork) {
                // When not working, the height is the visible height, because root minus
                // difference equals usableHeightNow. For example, root 2000 and visible 1200 give
                // 1200.
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else if (heightDifference > (usableHeightSansKeyboard / 4)) {
                if (checkDeviceHasNavigationBar(RootApplication.getInstance())) {
                    int navigationBarHeight = getNavigationBarHeight(RootApplication.getInstance());
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference - navigationBarHeight;
                } else {
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                }
            } else {
                if (checkDeviceHasNavigationBar(RootApplication.getInstance())) {
                    frameLayoutParams.height = usableHeightSansKeyboard - getNavigationBarHeight(RootApplication.getInstance());
                } else {
                    frameLayoutParams.height = usableHeightSansKeyboard;
                }
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        // The visible display frame leaves out the status bar and the area covered by the
        // keyboard, so bottom minus top is the usable height.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }


    public void setWork(boolean work) {
        isWork = work;
        usableHeightPrevious = 0;
        possiblyResizeChildOfContent();
    }

    public boolean checkDeviceHasNavigationBar(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int heightPixels = dm.heightPixels;
        int navigationBarHeight = getNavigationBarHeight(context);
        // getNavigationBarHeight returns 0 here, so this is true whenever the real display height
        // is at least the metrics height, for example metrics 2160 against a real height of 2340.
        int requiredScreenHeight = heightPixels + navigationBarHeight;
        if (requiredScreenHeight <= point.y) {
            return true;
        } else {
            return false;
        }

    }

    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        return navigationBarHeight;
    }
}
