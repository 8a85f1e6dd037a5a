/*
 * Caps the list's measured height at the limit_maxHeight attribute. Without a positive limit,
 * measuring is left unchanged.
 */
package com.belrivex.dorvolio.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.telritix.metu.R;

/**
 * 带有最大高度限制的RecyclerView
 */

public class MaxLimitRecyclerView extends RecyclerView {
    private int maxHeight;

    public MaxLimitRecyclerView(Context context) {
        // This constructor reads no attributes, so maxHeight stays 0 and there is no cap.
        super(context);
    }

    public MaxLimitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public MaxLimitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }


    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxLimitRecyclerView);
        maxHeight = a.getLayoutDimension(R.styleable.MaxLimitRecyclerView_limit_maxHeight, maxHeight);
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A positive limit replaces the parent's height spec with AT_MOST maxHeight. With a 300px
        // cap, 10 rows of 50px measure 300 and scroll, while 3 rows measure 150.
        super.onMeasure(widthSpec, maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight,MeasureSpec.AT_MOST) : heightSpec);
    }
}
