/*
 * Wraps a SmartRefreshLayout around a CustomRecyclerView, both inflated from one layout resource
 * into this LinearLayout. The XML attributes downRefreshEnable and loadMoreEnable turn pull-down
 * refresh and pull-up load-more on, and both default to off. The library's callbacks go to two
 * optional public listener fields, which are read only when a callback fires. After loading data,
 * callers end both animations with onRefreshComplete.
 */
package com.ixrelin.restructure.sdk.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrelin.restructure.sdk.base.recyclerview.CustomRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class CustomRefreshLayout extends LinearLayout {

    private SmartRefreshLayout refreshLayout;
    private CustomRecyclerView recyclerView;
    private View viewLayout;

    public OnDownRefreshListener onDownRefreshListener;
    public OnLoadMoreListener onLoadmoreListener;

    public CustomRefreshLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // The one-argument constructor passes null attrs, and then every getBoolean below falls
        // back to its default of false.
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.base_refreshLayout);

        boolean downRefreshEnable = obtainStyledAttributes.getBoolean(R.styleable.base_refreshLayout_downRefreshEnable, false);

        boolean loadMoreEnable = obtainStyledAttributes.getBoolean(R.styleable.base_refreshLayout_loadMoreEnable, false);

        // The TypedArray is recycled as soon as both flags are read and must not be touched after
        // this.
        obtainStyledAttributes.recycle();

        // With attachToRoot true the content is added as a child of this view and inflate returns
        // this view, so the lookups below search this layout's own children.
        viewLayout = LayoutInflater.from(getContext()).inflate(R.layout.base_refresh_recycler_view, this, true);
        refreshLayout = viewLayout.findViewById(R.id.refresh_layout);
        recyclerView = viewLayout.findViewById(R.id.recycler_view);

        refreshLayout.setEnableRefresh(downRefreshEnable);
        refreshLayout.setEnableLoadmore(loadMoreEnable);

        // Each callback is registered once and reads the listener field only when it fires, so a
        // listener set later through the setters works without registering again.
        setListener();

    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // With no listener set, the pull is still handled by the library but nothing is
                // notified.
                if (null != onDownRefreshListener) {
                    onDownRefreshListener.onRefresh();
                }
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (null != onLoadmoreListener) {
                    onLoadmoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * Callers reach the inner list through this getter, for example to attach an adapter.
     */
    public CustomRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 监听下拉刷新
     */
    public void setOnDownRefreshListener(OnDownRefreshListener onDownRefreshListener) {
        this.onDownRefreshListener = onDownRefreshListener;
    }

    /**
     * 监听上拉加载
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadmoreListener) {
        this.onLoadmoreListener = onLoadmoreListener;
    }

    /**
     * 刷新，加载动画停止
     */
    public void onRefreshComplete() {
        // Both refresh and load-more are finished whichever one was running, so one call covers
        // either gesture.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }

    public interface OnDownRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
