/*
 * Makes an activity draw edge to edge under a transparent status bar. Builder-style setters record
 * the icon style, a fallback shade and a view to pad. init then applies them in one pass to the
 * window flags, the system UI visibility and the chosen view. Nothing is applied until init runs,
 * and before Android 5.0 init returns without changes.
 */
package com.ixrelin.esong.utils.statusBarUtils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

import com.ixrelin.esong.utils.BarUtils;

/**
 * 沉浸式状态栏
 * The content is laid out under a transparent status bar. Usage:
 * new StatusBarUtils(activity).statusBarDarkFont(true, 1f).paddingView(R.id.top_view).init();
 */
public class StatusBarUtils {

    private final Activity mActivity;
    /**
     * 状态栏字体是否为深色
     */
    private boolean mDarkFont = false;
    /**
     * Opacity of a black status bar used where dark icons are not supported (below Android 6.0),
     * so light icons stay readable; 0 is fully transparent, 1 fully black.
     */
    private float mStatusAlpha = 0f;
    /**
     * 需要空出状态栏高度的view
     */
    private int mPaddingViewId = 0;

    public StatusBarUtils(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 状态栏字体深色或亮色
     *
     * @param isDarkFont  true 深色字体
     * @param statusAlpha 不支持深色字体的系统上状态栏的透明度
     */
    public StatusBarUtils statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        this.mDarkFont = isDarkFont;
        this.mStatusAlpha = statusAlpha;
        return this;
    }

    /**
     * 给该view顶部加上状态栏高度的padding，避免内容被状态栏遮挡
     */
    public StatusBarUtils paddingView(int viewId) {
        this.mPaddingViewId = viewId;
        return this;
    }

    /**
     * Applies the settings. Existing system UI flags of the window (such as a hidden navigation
     * bar) are kept. Call once, after setContentView when paddingView is used.
     */
    public void init() {
        // Transparent status bars and setStatusBarColor need Android 5.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = mActivity.getWindow();
        // Same flag pair as BarUtils: translucency off and bar-background drawing on, otherwise
        // the colour set below is ignored.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        View decorView = window.getDecorView();
        // Starting from the current flags keeps earlier settings. LAYOUT_FULLSCREEN lets content
        // extend under the bar, and LAYOUT_STABLE keeps the layout from jumping when bars show or
        // hide.
        int flags = decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Transparent by default, so the content behind shows through the bar.
        int statusBarColor = Color.TRANSPARENT;
        // From Android 6.0 the icon colour follows mDarkFont directly, and the bar stays
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mDarkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else if (mDarkFont) {
            // Before 6.0 dark icons are impossible, so dark font means a black scrim behind the
            // light icons. statusAlpha 1 gives opaque black, 0.5 gives black with alpha 127, and 0
            // stays transparent; light font keeps the bar transparent.
            statusBarColor = ColorUtils.blendARGB(Color.TRANSPARENT, Color.BLACK, mStatusAlpha);
        }
        decorView.setSystemUiVisibility(flags);
        window.setStatusBarColor(statusBarColor);

        // Because the content now starts at the very top, the chosen view is pushed down by the
        // bar height.
        if (mPaddingViewId != 0) {
            View view = mActivity.findViewById(mPaddingViewId);
            // An id that is not found is skipped without error.
            if (view != null) {
                int statusBarHeight = BarUtils.getStatusBarHeight();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // A fixed height grows with the padding so the view's own content keeps its room.
                if (params != null && params.height > 0) {
                    // Only positive heights change; MATCH_PARENT and WRAP_CONTENT are negative
                    // constants and are left alone. For example, a 48 px view with a 24 px bar
                    // becomes 72 px.
                    params.height += statusBarHeight;
                    view.setLayoutParams(params);
                }
                // The bar height is added to the existing top padding, so a second init would add
                // it again.
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                        view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }
}
