package com.belrivex.dorvolio.dorvolio.widget.banner;

/**
 * Callback with one method that receives a clicked item's position.
 */
public interface OnBannerItemClickListener {
    void onItemClick(int position);
}
