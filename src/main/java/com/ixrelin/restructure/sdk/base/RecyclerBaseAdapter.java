/*
 * Generic adapter base that keeps its items in its own list, mData. Each mutator changes that list
 * and then notifies the RecyclerView. Subclasses create and bind the views. The item count follows
 * the list size, and item ids are plain positions.
 */
package com.ixrelin.restructure.sdk.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder>{

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mData = new ArrayList<>();

    public RecyclerBaseAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public List<T> getData(){
        return mData;
    }

    public T getData(int position) {
        return mData.get(position);
    }

    //region data操作
    /**
     * 重置mData
     */
    public void setData(List<T> listData) {
        // Null input is ignored and the current items stay. An empty list clears the adapter.
        if (listData != null) {
            mData.clear();
            // The elements are copied into the adapter's own list, so later changes to the
            // caller's list do not reach the adapter.
            mData.addAll(listData);
            notifyDataSetChanged();
        }
    }

    /**
     * 列表最后增加一组数据
     */
    public void addItemLast(List<T> listData) {
        // There is no null check here, so a null list makes addAll throw a NullPointerException.
        mData.addAll(listData);
        notifyDataSetChanged();
    }

    /**
     * 列表增加一个item
     */
    public void addItem(T t) {
        mData.add(t);
        notifyDataSetChanged();

    }

    /**
     * 列表增加一个item
     */
    public void addItem(int position,T t) {
        mData.add(position,t);
        notifyDataSetChanged();
    }


    /**
     * 移除一个item
     */
    public void removeItem(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 移除一个item
     */
    public void removeItem(T t) {
        // Removes the first element equal to t. If there is none, the list is unchanged but a
        // refresh is still sent.
        mData.remove(t);
        notifyDataSetChanged();
    }

    public void removeAll(){
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * 根据对象替换item
     */
    public void replace(T oldItem,T newItem) {
        // oldItem must be present, because indexOf gives -1 when it is absent and set(-1) throws
        // an IndexOutOfBoundsException.
        int position = mData.indexOf(oldItem);
        mData.set(position, newItem);
        notifyItemChanged(position);
    }

    /**
     * 根据对象刷新item
     */
    public void update(T t) {
        int position = mData.indexOf(t);
        // This finds the first stored element equal to t and puts t in its place, then redraws
        // only that row.
        mData.set(position, t);
        notifyItemChanged(position);
    }

    /**
     * 根据对象获取下标
     */
    public int getPosition(T t) {
        return mData.indexOf(t);
    }

    @Override
    public int getItemCount() {
        return mData==null?0:mData.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }
}
