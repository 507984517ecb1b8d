/*
 * Adapter for a single row layout. Every position reports view type 0, each holder is inflated
 * from getLayoutResId(), and each bind passes the item at that position to binderData.
 */
package com.ixrelin.restructure.sdk.base;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 单一的，没有其他操作的list适配器
 */
public abstract class SingleBaseAdapter<T> extends RecyclerBaseAdapter<T> {

    public SingleBaseAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent only
        // supplies its layout params.
        return new BaseViewHolder(mInflater.inflate(getLayoutResId(), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        binderData(holder, mData.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    protected abstract int getLayoutResId();

    protected abstract void binderData(BaseViewHolder holder, T data, int position);

}
