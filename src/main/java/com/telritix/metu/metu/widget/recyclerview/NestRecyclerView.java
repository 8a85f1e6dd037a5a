/*
 * A RecyclerView that ignores its parent's height limit when measuring. It sizes itself to all of
 * its items and leaves scrolling to an enclosing scroll container.
 */
package com.telritix.metu.metu.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class NestRecyclerView extends RecyclerView {

    public NestRecyclerView(Context context) {
        super(context);
    }

    public NestRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        // Let the list grow to its full height so it can sit inside a scrolling parent
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits within the size bits of a MeasureSpec, and with AT_MOST the
        // content height wins up to that cap. The width spec passes through unchanged, and every
        // child gets laid out at once.
        super.onMeasure(widthSpec, expandSpec);

    }
}
