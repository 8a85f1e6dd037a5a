/*
 * Keeps a copy of the banner list plus the loop and auto-play flags, all set together by
 * setBanners, which also installs a new adapter. When looping, the adapter reports
 * Integer.MAX_VALUE pages and maps each position to a banner by modulo. A self-reposting
 * main-thread runnable turns pages while auto-play is on; detach stops it and attach restarts it.
 * Because setDots reads the banner count, it belongs after setBanners.
 */
package com.belrivex.dorvolio.dorvolio.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner carousel: one image a banner, endless when looping, turning by itself every few
 * seconds when auto-play is on, with a row of dots that follows the page.
 */
public class LoopViewPager extends ViewPager {

    /**
     * Delay in milliseconds between automatic turns.
     */
    private static final long TURN_MS = 3000;

    public interface BannerClickListener {
        void onBannerClick(DorvolioBannerInfo bannerInfo);
    }

    private final List<DorvolioBannerInfo> banners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerClickListener clickListener;
    private boolean loop;
    private boolean autoPlay;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // With one page or none, the page stays as it is, but the runnable still reposts, so
            // auto-play keeps ticking until detach or the next setBanners.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // Without looping, this wraps from the last banner back to the first: with 3
                // banners, page 2 goes to 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            handler.postDelayed(this, TURN_MS);
        }
    };

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(BannerClickListener listener) {
        this.clickListener = listener;
    }

    public void setBanners(List<DorvolioBannerInfo> list, boolean loop, boolean autoPlay) {
        banners.clear();
        banners.addAll(list);
        // Looping needs at least two banners; a single banner shows as one plain page.
        this.loop = loop && banners.size() > 1;
        this.autoPlay = autoPlay;
        setAdapter(new BannerAdapter());
        if (this.loop) {
            int middle = Integer.MAX_VALUE / 2;
            // Starts near the middle so both directions have room, at a multiple of the banner
            // count so the first banner shows first. With 4 banners, Integer.MAX_VALUE / 2 is
            // 1073741823, whose remainder is 3, so the pager starts on 1073741820.
            setCurrentItem(middle - middle % banners.size(), false);
        }
        // Cancels the previous timer so each setBanners leaves at most one running.
        handler.removeCallbacks(turn);
        if (autoPlay) {
            handler.postDelayed(turn, TURN_MS);
        }
    }

    /**
     * Fills dotLayout with one dot a banner, the current one drawn with focusDrawable.
     */
    public void setDots(final int focusDrawable, final int normalDrawable, final LinearLayout dotLayout) {
        dotLayout.removeAllViews();
        int size = (int) (getResources().getDisplayMetrics().density * 6);
        for (int i = 0; i < banners.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dotLayout.addView(dot, params);
        }
        final OnPageChangeListener dots = new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps a looping position to its banner index, as the adapter does.
                int current = banners.isEmpty() ? 0 : position % banners.size();
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    ((ImageView) dotLayout.getChildAt(i)).setImageResource(i == current ? focusDrawable : normalDrawable);
                }
            }
        };
        // Drops every page-change listener on this pager, not only an earlier dot listener, so
        // repeated setDots calls leave just one.
        clearOnPageChangeListeners();
        addOnPageChangeListener(dots);
        // Paints the dots for the current page at once, since no page change may follow for a
        // while.
        dots.onPageSelected(getCurrentItem());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer when the view returns to a window, because detaching removed it.
        if (autoPlay) {
            handler.removeCallbacks(turn);
            handler.postDelayed(turn, TURN_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return loop ? Integer.MAX_VALUE : banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Example: a looping position of 1073741821 with 4 banners maps to banner 1.
            final DorvolioBannerInfo banner = banners.get(position % banners.size());
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (banner.configDrawable != null) {
                image.setImageResource(banner.configDrawable);
            } else {
                ImageLoader.loadImage(image, banner.configUrl);
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onBannerClick(banner);
                    }
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
