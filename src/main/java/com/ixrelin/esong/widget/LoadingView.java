/*
 * Provides a placeholder view with two panels: a loading panel that shows either a frame-animated
 * large spinner or a rotating small spinner with text, and a fail panel used for both error and
 * empty states. Callers switch states through the visibility setters, each of which shows its own
 * views and hides the competing ones; the fail and empty setters finish by hiding the loading
 * panel through showLoadingView(false). Taps on the fail panel go to the registered
 * onLoadingViewClickListener. onLayout can also be told to ignore bound changes after the first
 * layout pass.
 */
package com.ixrelin.esong.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelin.esong.R;
import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.utils.ConnectUtils;

public class LoadingView extends LinearLayout {
    private ImageView loadingImg;
    private ImageView loadingSmallImg;
    private TextView loadingTv;
    private ImageView failLoadImg;
    private TextView failLoadTv;
    private RelativeLayout loadingLayout;
    private RelativeLayout failLoadLayout;
    /**
     * Stays 0, which setBackgroundColor treats as fully transparent, when the view is built
     * without attrs; with attrs but no loadingBackground value it falls back to white.
     */
    private int mBackgroundColor;
    private View viewLayout;
    private onLoadingViewClickListener mLoadingViewClickListener;
    /**
     * Lets the first layout pass run even when setAllowRelayout(false) was called before the view
     * was first laid out.
     */
    private boolean isFirstLayout = true;
    private boolean mAllowReLayout = true;

    public interface onLoadingViewClickListener {
        void onClick(View v);
    }

    public LoadingView(Context context) {
        super(context);
        initView(null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingView);
            mBackgroundColor = typedArray.getColor(R.styleable.LoadingView_loadingBackground, getResources().getColor(R.color.white));
            typedArray.recycle();
        }
        viewLayout = LayoutInflater.from(getContext()).inflate(R.layout.loading_view_layout, this, true);
        loadingLayout = findViewById(R.id.loading_rl);
        loadingImg = findViewById(R.id.progress_iv);
        loadingSmallImg = findViewById(R.id.progress_small_iv);
        loadingTv = findViewById(R.id.loading_tv);
        // The frame animation drawable is set up front but only started when setLoadingVisibility
        // shows it.
        loadingImg.setImageResource(R.drawable.loading_frame_anim);

        failLoadLayout = findViewById(R.id.fail_loading_rl);
        failLoadImg = findViewById(R.id.fail_load_iv);
        failLoadTv = findViewById(R.id.fail_load_tv);

        // Must run after failLoadLayout is found, since it colors that panel.
        setDefaultColor();
        setListener();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout runs on the first pass, whenever relayout is allowed, or when the bounds did not
        // change. Example: after setAllowRelayout(false), a later pass with changed true skips
        // super.onLayout and the children keep their previous positions.
        if (isFirstLayout || mAllowReLayout || !changed) {
            super.onLayout(changed, l, t, r, b);
            if (isFirstLayout) {
                isFirstLayout = false;
            }
        }
    }

    public void setAllowRelayout(boolean allow) {
        this.mAllowReLayout = allow;
    }

    private void setDefaultColor() {
        failLoadLayout.setBackgroundColor(mBackgroundColor);
    }

    private void setListener() {
        // Only the fail panel is clickable; the tap is forwarded only if a listener is set when it
        // happens.
        failLoadLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadingViewClickListener != null) {
                    mLoadingViewClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * viewLayout is this view itself, so this sets this view's own background; setViewVisibility
     * likewise toggles the whole view.
     */
    public void setViewBackground(int resourceId) {
        if (viewLayout != null) {
            viewLayout.setBackgroundResource(resourceId);
        }
    }

    public void setLoadingTips(String tips) {
        if (loadingTv != null) {
            loadingTv.setText(tips);
        }
    }

    public void setFailLoadImage(int imageResId) {
        if (failLoadImg != null) {
            failLoadImg.setImageResource(imageResId);
        }
    }

    public void setFailLoadTips(String tips) {
        if (failLoadTv != null) {
            failLoadTv.setText(tips);
        }
    }

    public void setFailTipsTextColor(int color) {
        if (failLoadTv != null) {
            failLoadTv.setTextColor(color);
        }
    }

    public void setViewVisibility(int visib) {
        if (viewLayout != null) {
            viewLayout.setVisibility(visib);
        }
    }

    /**
     * With true the second call wins: the large spinner is hidden and the small spinner and text
     * are shown. With false both calls hide the loading panel and stop their animations.
     */
    private void showLoadingView(boolean isShow) {
        setLoadingVisibility(isShow ? View.VISIBLE : View.GONE);
        setSmallLoadingVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setLoadingVisibility(int visibility) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(visibility);
            // Showing hides the small spinner, the text and the fail panel, then reloads and
            // starts the frame animation from its first frame.
            if (visibility == View.VISIBLE) {
                loadingImg.setVisibility(VISIBLE);
                loadingSmallImg.setVisibility(GONE);
                loadingTv.setVisibility(GONE);
                failLoadLayout.setVisibility(GONE);
                loadingImg.setImageResource(R.drawable.loading_frame_anim);
                AnimationDrawable animationDrawable = (AnimationDrawable) loadingImg.getDrawable();
                animationDrawable.start();
            } else {
                // Stops the frame animation only when the current drawable really is an
                // AnimationDrawable, so a different drawable is left untouched.
                Drawable loadDrawable = loadingImg.getDrawable();
                if (loadDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) loadDrawable).stop();
                }
            }
        }
    }

    public void setSmallLoadingVisibility(int visibility) {
        if (loadingLayout != null) {
            // This and setLoadingVisibility toggle the same loadingLayout, so hiding through
            // either one hides the whole loading panel.
            loadingLayout.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                loadingImg.setVisibility(GONE);
                loadingSmallImg.setVisibility(VISIBLE);
                loadingTv.setVisibility(VISIBLE);
                failLoadLayout.setVisibility(GONE);
                Animation transformAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_page_rotate);
                loadingSmallImg.startAnimation(transformAnimation);
            } else {
                loadingSmallImg.clearAnimation();
            }
        }
    }

    public void setFailLoadVisibility(int visibility) {
        if (failLoadLayout != null) {
            failLoadLayout.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                // Connectivity is checked each time the panel is shown: with no connection the
                // network-failure image and text are used, otherwise the data-failure ones.
                if (!ConnectUtils.getInstance().isConnected(RootApplication.getInstance().getApplicationContext())) {
                    failLoadImg.setImageResource(R.drawable.ic_load_network_fail);
                    failLoadTv.setText(getResources().getString(R.string.network_not_click_refresh_txt));
                } else {
                    failLoadImg.setImageResource(R.drawable.ic_load_data_fail);
                    failLoadTv.setText(getResources().getString(R.string.date_fail_click_refresh_txt));
                }
                // The hide path of the loading setters never touches failLoadLayout, so the fail
                // panel made visible above stays visible.
                showLoadingView(false);
            }
        }
    }

    /**
     * The empty state reuses the fail panel with its own image, the caller's tips and a dedicated
     * text color; null tips leave the text empty.
     */
    public void setEmptyVisibility(int visibility, String tips) {
        if (failLoadLayout != null) {
            failLoadLayout.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                failLoadImg.setImageResource(R.drawable.ic_loading_common_empty);
                failLoadTv.setText(tips);
                failLoadTv.setTextColor(getResources().getColor(R.color.txt_empty_tips_color));
                showLoadingView(false);
            }
        }
    }

    public void setLoadingViewClickListener(onLoadingViewClickListener loadingViewClickListener) {
        this.mLoadingViewClickListener = loadingViewClickListener;
    }
}
