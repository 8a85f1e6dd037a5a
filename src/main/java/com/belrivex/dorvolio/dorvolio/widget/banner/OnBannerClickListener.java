package com.belrivex.dorvolio.dorvolio.widget.banner;

/**
 * Callback with one method that receives a banner position.
 */
public interface OnBannerClickListener {
    void onBannerClick(int position);
}
