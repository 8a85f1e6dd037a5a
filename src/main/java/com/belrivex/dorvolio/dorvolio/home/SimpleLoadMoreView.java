/*
 * Gives the adapter library's LoadMoreView the footer layout and the ids of its loading, failed
 * and ended child views.
 */
package com.belrivex.dorvolio.dorvolio.home;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.belrivex.dorvolio.dorvolio.R;

/**
 * Simple LoadMore view
 */
public class SimpleLoadMoreView extends LoadMoreView {
    /**
     * Each id returned below must exist inside this layout.
     */
    @Override public int getLayoutId() {
        return R.layout.simple_load_more_layout;
    }

    @Override protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
