/*
 * Puts a canSwipe switch in front of ViewPager's touch handling. When it is off, touches are
 * neither intercepted nor consumed, while setCurrentItem still changes pages.
 */
package com.belrivex.dorvolio.dorvolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose swiping can be switched off (the pages then change only from code).
 */
public class RtlViewPager extends ViewPager {

    private boolean canSwipe = true;

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false without calling super lets children and parents keep every touch while
        // swiping is off.
        return canSwipe && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canSwipe && super.onTouchEvent(ev);
    }
}
