/*
 * Gives every RecyclerView item the same four offsets, fixed at construction.
 */
package com.belrivex.dorvolio.common.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    int left,right,top,bottom;

    public SpacingItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The fields then overwrite all four sides, so neighbouring items add their offsets
        // together: top 8 and bottom 8 leave a 16 px gap between two items in a vertical list.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left=left;
        outRect.right=right;
        outRect.top=top;
        outRect.bottom=bottom;
    }
}
