/*
 * Shows a list of DorvolioBannerInfo entries as pages, each built in code as a vertical stack of
 * picture, title and description, and advances them on a main-thread Handler. setData copies the
 * list and installs a fresh adapter. start then picks the first page and schedules the timer,
 * which reposts itself after every turn. release cancels the timer and empties the pager. The
 * timer and the adapter both read the one pages list.
 */
package com.belrivex.dorvolio.dorvolio.vip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP benefits carousel: each page shows a benefit's picture, title and text; it turns by
 * itself until released.
 */
public class VipPagerBanner extends ViewPager {

    /**
     * Delay in milliseconds between automatic page turns, and also before the first turn after
     * start.
     */
    private static final long TURN_MS = 3000;

    private final List<DorvolioBannerInfo> pages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // An empty list ends the cycle here because the runnable is not reposted, so once
            // pages is cleared no further turns run.
            if (!pages.isEmpty()) {
                // Wraps after the last page: with 4 pages, page 3 turns to (3 + 1) % 4 = 0.
                setCurrentItem((getCurrentItem() + 1) % pages.size(), true);
                handler.postDelayed(this, TURN_MS);
            }
        }
    };

    public VipPagerBanner(Context context) {
        super(context);
    }

    public VipPagerBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the pages without starting the timer, so start must be called afterwards; returning
     * this lets that call be chained.
     */
    public VipPagerBanner setData(List<DorvolioBannerInfo> list) {
        pages.clear();
        pages.addAll(list);
        setAdapter(new PageAdapter());
        return this;
    }

    /**
     * Shows the page at index and starts turning.
     */
    public void start(int index) {
        if (pages.isEmpty()) {
            return;
        }
        // Clamps the index into range without animating the jump: with 4 pages, 9 becomes 3 and -2
        // becomes 0.
        setCurrentItem(Math.max(0, Math.min(index, pages.size() - 1)), false);
        // Removing first keeps repeated start calls from stacking two timers, which would turn
        // pages twice as often.
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, TURN_MS);
    }

    public void release() {
        handler.removeCallbacks(turn);
        pages.clear();
        setAdapter(null);
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DorvolioBannerInfo info = pages.get(position);
            Context context = container.getContext();
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView image = new ImageView(context);
            if (info.configDrawable != null) {
                image.setImageResource(info.configDrawable);
            }
            // Height 0 with weight 1 gives the picture whatever height is left after the two text
            // lines.
            page.addView(image, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
            page.addView(text(context, info.configTitle, 16));
            page.addView(text(context, info.configDesc, 12));
            container.addView(page);
            return page;
        }

        private TextView text(Context context, String value, int sizeSp) {
            TextView text = new TextView(context);
            text.setText(value);
            text.setTextSize(sizeSp);
            text.setTextColor(context.getResources().getColor(R.color.app_text_dark));
            text.setGravity(Gravity.CENTER);
            return text;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
