/*
 * Adapts a list to a RecyclerView with a single row layout. onCreateViewHolder inflates layoutId
 * into the parent without attaching it, and onBindViewHolder passes the row's holder, position and
 * item to the subclass's convert. The adapter keeps the caller's list reference, so changes to the
 * list show only after the usual notify calls.
 */
package com.belrivex.dorvolio.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A one-layout list adapter: each row is inflated from layoutId and bound in convert.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;

    protected int layoutId;

    protected List<T> dataList;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> dataList) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.dataList = dataList;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, position, dataList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return dataList == null ? 0 : dataList.size();
    }

    public abstract void convert(BaseViewHolder holder, int position, T item);
}
