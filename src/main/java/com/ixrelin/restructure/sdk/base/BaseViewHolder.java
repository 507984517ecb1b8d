/*
 * Row holder that finds child views of its item view by id and keeps them, so rebinding a recycled
 * row costs one lookup per id.
 */
package com.ixrelin.restructure.sdk.base;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用ViewHolder，getView按id查找子控件并缓存，同一行复用时不再重复findViewById。
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 获取itemView中id对应的控件，找不到时返回null（null不缓存）
     */
    public View getView(int viewId) {
        // On a miss the item view is searched. An absent id returns null and is searched again on
        // every call, since null is never stored.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        return view;
    }
}
