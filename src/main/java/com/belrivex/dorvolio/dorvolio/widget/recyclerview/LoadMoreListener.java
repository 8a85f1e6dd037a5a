package com.belrivex.dorvolio.dorvolio.widget.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener for paged lists. When a scroll comes to rest at the end of the list it calls
 * onLoadMore(); when it comes to rest at the top it calls onScrollTop(). The checks run in
 * onScrollStateChanged, so subclasses may override onScrolled freely.
 */
public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {

    public abstract void onLoadMore();

    public void onScrollTop() {
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        if (!recyclerView.canScrollVertically(-1)) {
            onScrollTop();
        }
        if (!recyclerView.canScrollVertically(1)) {
            onLoadMore();
        }
    }
}
