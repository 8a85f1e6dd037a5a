/*
 * Puts ViewPager's touch handling behind the scrollable flag; when it is off, the pager takes no
 * touches and pages change only through code.
 */
package com.belrivex.dorvolio.dorvolio.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The banner's pager; swiping can be switched off for a single page.
 */
public class BannerViewPager extends ViewPager {

    /**
     * True by default, so swiping works until it is turned off.
     */
    private boolean scrollable = true;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits before super, so no drag state builds up while scrolling is off.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
