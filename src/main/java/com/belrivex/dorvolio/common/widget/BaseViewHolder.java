package com.belrivex.dorvolio.common.widget;

import android.view.View;
import android.widget.ImageView;

import com.belrivex.dorvolio.common.util.ImageLoader;

/**
 * The list adapters' view holder, with image loading by URL.
 */
public class BaseViewHolder extends com.chad.library.adapter.base.BaseViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public BaseViewHolder setImageUrl(int viewId, String url) {
        ImageLoader.loadImage((ImageView) getView(viewId), url);
        return this;
    }
}
