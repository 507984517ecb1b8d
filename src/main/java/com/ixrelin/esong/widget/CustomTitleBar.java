/*
 * Provides a title bar view that inflates its own layout into itself, reads an optional title text
 * and shadow flag from XML attributes, and offers setters that change what the left, title and
 * right areas show. Every constructor runs initView, which finds the child views and then wires
 * the two left buttons, so all setters rely on those views already being bound. The back button
 * first offers the tap to a registered ViewClickListener and finishes the hosting Activity only
 * when that listener is absent or returns false; the close button finishes it directly. The right
 * area shows text, an image, both or neither, depending on which setter ran last.
 */
package com.ixrelin.esong.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelin.esong.R;

public class CustomTitleBar extends RelativeLayout {
    /**
     * Id this class passes to ViewClickListener.onClick when the back button is tapped.
     */
    public final static int ID_LEFT_BUTTON = 0;
    public final static int ID_RIGHT_BUTTON = 1;
    private View viewLayout;
    private ImageView leftCloseImg;
    public ImageView leftImg;
    private TextView titleTv;
    private String title;
    private LinearLayout rightLayout;
    private ImageView rightImg;
    private TextView rightTv;
    /**
     * Stays null until setViewClickListener is called; it is read at tap time, so it can be
     * registered after construction.
     */
    private ViewClickListener mViewClickListener;
    private boolean isShowShadow;
    private RelativeLayout titleBarRl;

    /**
     * Calling this again replaces both click listeners rather than adding more.
     */
    public void setListener() {
        // 回退左按钮
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast to Activity throws ClassCastException when the view's context is not an
                // Activity; the catch only prints the stack trace, so the tap then does nothing.
                try {
                    if (mViewClickListener != null && mViewClickListener.onClick(ID_LEFT_BUTTON)) {
                        return;
                    }
                    //默认实现，回退
                    ((Activity) getContext()).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 关闭左按钮
        leftCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores ViewClickListener entirely, and the same cast rule as the back button
                // applies.
                try {
                    // 结束当前节点
                    ((Activity) getContext()).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface ViewClickListener {
        /**
         * 单击事件
         *
         * @param id 点击出发的id
         * @return 接口未处理，默认执行
         * true 接口已处理，默认舍弃
         */
        boolean onClick(int id);
    }

    public CustomTitleBar(Context context) {
        super(context);
        initView(context, null);
    }

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CustomTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Attributes are read before inflating, so the title and shadow flag are ready when the child
     * views are filled in.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
            // Without attrs, title stays null and the shadow stays off.
            title = typedArray.getString(R.styleable.CustomTitleBar_headTitle);
            isShowShadow = typedArray.getBoolean(R.styleable.CustomTitleBar_showShadow, false);
            // The TypedArray must be recycled once the values are copied out and cannot be read
            // afterwards.
            typedArray.recycle();
        }
        // With attachToRoot true, inflate returns the root, so viewLayout is this view itself and
        // each lookup searches the whole inflated hierarchy.
        viewLayout = LayoutInflater.from(getContext()).inflate(R.layout.base_head_title, this, true);
        titleBarRl = viewLayout.findViewById(R.id.title_bar_rl);
        leftImg = viewLayout.findViewById(R.id.custom_left_iv);
        leftCloseImg = viewLayout.findViewById(R.id.left_close_iv);
        titleTv = viewLayout.findViewById(R.id.head_title_tv);
        rightLayout = viewLayout.findViewById(R.id.custom_right_rl);
        rightImg = viewLayout.findViewById(R.id.custom_right_iv);
        rightTv = viewLayout.findViewById(R.id.custom_right_tv);
        // A null title leaves the text view empty.
        titleTv.setText(title);
        // The shadow variant uses a drawable background and the taller shadow height dimension for
        // the inner bar; otherwise the background is plain white and the normal height is used.
        if (isShowShadow) {
            this.setBackgroundResource(R.drawable.bg_shadow_bottom);
            titleBarRl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.title_bar_shadow_height)));
        } else {
            this.setBackgroundColor(getResources().getColor(R.color.white));
            titleBarRl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.title_bar_height)));
        }
        setListener();
    }

    public void setLeftImage(int pic) {
        leftImg.setImageResource(pic);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setTitleColor(int color) {
        titleTv.setTextColor(color);
    }

    /**
     * The size is in raw pixels, not sp: passing 48f gives 48 px on every screen density.
     */
    public void setTitleSize(float size) {
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Shows text only; setRightImage does the reverse, setRightTitleAndImage shows both, and
     * hideRightImage hides both while leaving rightLayout's own visibility unchanged.
     */
    public void setRightTitle(String rightTitle) {
        rightTv.setText(rightTitle);
        rightTv.setVisibility(View.VISIBLE);
        rightImg.setVisibility(View.GONE);
    }

    public void setRightTitleColor(int color) {
        // Takes a color resource id and resolves it, unlike setTitleColor, which takes the color
        // value itself.
        rightTv.setTextColor(getResources().getColor(color));
    }

    public void setRightImage(int res) {
        rightImg.setImageResource(res);
        rightImg.setVisibility(View.VISIBLE);
        rightTv.setVisibility(View.GONE);
    }

    public void hideRightImage() {
        rightImg.setVisibility(View.GONE);
        rightTv.setVisibility(View.GONE);
    }

    public void setRightTitleAndImage(int res, String title) {
        rightImg.setImageResource(res);
        rightTv.setText(title);

        rightImg.setVisibility(View.VISIBLE);
        rightTv.setVisibility(View.VISIBLE);
    }

    public void setLeftCloseImg(int res) {
        // Changes the background of the close button, not its image source.
        leftCloseImg.setBackgroundResource(res);
    }

    public void setLeftCloseVisibility(int visib) {
        leftCloseImg.setVisibility(visib);
    }

    public void setLeftBackVisibility(int visib) {
        leftImg.setVisibility(visib);
    }

    /**
     * These listeners attach straight to the right views and do not pass through
     * ViewClickListener.
     */
    public void setRightImageListener(View.OnClickListener listener) {
        rightImg.setOnClickListener(listener);
    }

    public void setRightTitleListener(View.OnClickListener listener) {
        rightTv.setOnClickListener(listener);
    }

    public void setRightVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    public void setRightTvEnable(boolean enable) {
        rightTv.setEnabled(enable);
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.mViewClickListener = viewClickListener;
    }

    /**
     * Runs the rotate animation on the right image; a failure while loading the animation is
     * caught and only printed. stopRefreshAnimation clears it.
     */
    public void startRefreshAnimation() {
        try {
            Animation transformAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.refresh_web_rotate);
            rightImg.startAnimation(transformAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRefreshAnimation() {
        rightImg.clearAnimation();
    }
}
