/*
 * Lays out a RecyclerView as a stack of overlapping cards: only the last visibleCount adapter
 * items get views, and each is measured and placed centred over the same spot. Items added later
 * in the loop are drawn above earlier ones, so the final adapter item ends up on top. setTopOffset
 * can be chained after construction to pin the cards' top edge instead of centring them
 * vertically.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DorvolioOverLayCardLayoutManager extends RecyclerView.LayoutManager {
    private static final String TAG = "swipecard";
    /**
     * Static, so the value is shared by every instance and by any other code that changes it. With
     * the default of 2, at most two cards are laid out at once.
     */
    public static int visibleCount = 2;
    public static float scaleStep = 0.05f;
    public static int itemOffset = 0;
    public int topOffset = 0;

    public DorvolioOverLayCardLayoutManager(Context context) {
        // Converts 20 dp to pixels for the current screen, for example 40 px at density 2.0.
        // Because the field is static, each new instance overwrites the value for all of them.
        itemOffset = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns this so the call can be chained. A value of 0 means centre vertically, and any other
     * value is the top position in pixels.
     */
    public DorvolioOverLayCardLayoutManager setTopOffset(int tOffset) {
        topOffset = tOffset;
        return this;
    }

    /**
     * Rebuilds the whole layout on each pass by scrapping the current views and re-adding them.
     * With a 1000 px wide parent and a 600 px wide card, widthSpace is 400, so the card spans 200
     * to 800. The vertical position follows the same rule unless topOffset is set.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //step 1: clear the attached views
        detachAndScrapAttachedViews(recycler);
        //total item count
        int itemCount = getItemCount();
        if (itemCount < 1) {
            return;
        }
        int bottomPosition;
        // Picks the first position to draw. With 5 items and visibleCount 2, bottomPosition is 3,
        // so positions 3 and 4 are laid out. With only 1 item it starts at 0.
        if (itemCount < visibleCount) {
            bottomPosition = 0;
        } else {
            bottomPosition = itemCount - visibleCount;
        }
        //lay out only the last visibleCount items, each centered horizontally
        for (int i = bottomPosition; i < itemCount; i++) {
            View view = recycler.getViewForPosition(i);
            // Adding views in ascending position order makes each later card draw over the one
            // before it.
            addView(view);
            //measure view
            measureChildWithMargins(view, 0, 0);
            //free horizontal space
            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            //free vertical space
            int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
            //layout the view
            layoutDecoratedWithMargins(view,
                    widthSpace / 2, topOffset == 0 ? heightSpace / 2 : topOffset,
                    widthSpace / 2 + getDecoratedMeasuredWidth(view), topOffset == 0 ? heightSpace / 2 + getDecoratedMeasuredHeight(view) : topOffset + getDecoratedMeasuredHeight(view));
        }
    }
}
