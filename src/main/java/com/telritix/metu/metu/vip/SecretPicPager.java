/*
 * A looping pager for secret pictures. The real items are padded with a copy of the last item at
 * the front and of the first item at the end, so the ViewPager can swipe past either edge and then
 * jump without animation to the real twin. Callers call setBeans, set any click listeners, then
 * start or startAt, which builds the padded displayList, creates the adapter and begins auto play.
 * count, currentPage and displayList are shared by the auto-play runnable, the page callbacks and
 * the adapter. Each page shows the picture, or a locked image with a price label, and unlockPic
 * rebuilds the pages after unlocking one item.
 */
package com.telritix.metu.metu.vip;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telritix.metu.common.image.ImageLoader;
import com.telritix.metu.common.widget.CamdyImageView;
import com.telritix.metu.R;
import com.telritix.metu.metu.mine.data.SecretPicBean;
import com.telritix.metu.metu.widget.banner.BannerViewPager;
import com.telritix.metu.metu.widget.banner.DelayedHandler;
import com.telritix.metu.metu.widget.banner.FixedSpeedScroller;
import com.telritix.metu.metu.widget.banner.ItemClickListener;
import com.telritix.metu.metu.widget.banner.LockedItemClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SecretPicPager extends FrameLayout implements ViewPager.OnPageChangeListener {

    public String tag = "banner";


    /**
     * Indicator size, margin, drawables, timings, layout and scale type are overwritten by
     * readAttributes when XML attributes are given.
     */
    private int indicatorMargin = 5;
    private int indicatorWidth;
    private int indicatorHeight;
    /**
     * Style 1 hides the indicator row in checkIndicator, though prepareIndicators still builds
     * dots for it.
     */
    private int indicatorStyle = 1;
    /**
     * Auto play waits delayTime ms between pages, and each animated page change takes scrollTime
     * ms through the FixedSpeedScroller.
     */
    private int delayTime = 2000;
    private int scrollTime = 800;
    private boolean autoPlay = true;
    private boolean scrollable = true;
    private int selectedDrawable = R.drawable.live_onetoone_gray_radius;
    private int unselectedDrawable = R.drawable.live_onetoone_white_radius;
    private int mLayoutResId = R.layout.item_secret_pic_pager;
    /**
     * Number of real items, set by setBeans; the adapter holds count + 2 pages once started.
     */
    private int count = 0;
    /**
     * Adapter position of the page on screen, padding slots 0 and count + 1 included; written by
     * onPageSelected and advanced by the auto-play runnable.
     */
    private int currentPage;
    /**
     * -1 leaves the indicator layout's own gravity untouched in setData.
     */
    private int gravity = -1;
    /**
     * Adapter position of the dot last marked selected; 1 is the first real item.
     */
    private int lastPosition = 1;

    private int scaleType = 6;

    private Context context;
    private BannerViewPager viewPager;
    private BannerPagerAdapter pagerAdapter;
    private FixedSpeedScroller scroller;
    private TextView mTextView;
    private List<String> titles;

    private List<SecretPicBean> imageList;

    /**
     * Padded page list of count + 2 entries that backs the adapter; the entries are the same bean
     * objects as in imageList.
     */
    private List<SecretPicBean> displayList;
    private List<ImageView> indicatorViews;
    private LinearLayout indicatorLayout;

    private DisplayMetrics displayMetrics;
    private int defaultIndicatorSize;
    /**
     * Runs the auto-play runnable; startAutoPlay and stopAutoPlay post to it and remove from it.
     */
    private DelayedHandler handler = new DelayedHandler();
    private FrameLayout contentFrame;
    private ItemClickListener picClickListener;
    private LockedItemClickListener unlockClickListener;

    public SecretPicPager(Context context) {
        this(context, null);
    }

    public SecretPicPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecretPicPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        titles = new ArrayList<String>();
        imageList = new ArrayList<SecretPicBean>();
        displayList = new ArrayList<SecretPicBean>();
        indicatorViews = new ArrayList<ImageView>();
        displayMetrics = context.getResources().getDisplayMetrics();
        // Fallback dot size used only when XML attributes are read, e.g. 1080 / 80 = 13px on a
        // 1080px-wide screen.
        defaultIndicatorSize = displayMetrics.widthPixels / 80;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        displayList.clear();
        // Attributes are read before inflating because they can replace mLayoutResId, the layout
        // that is inflated next.
        readAttributes(context, attrs);
        View view =
                LayoutInflater.from(context).inflate(mLayoutResId, this, true);
        viewPager = (BannerViewPager) view.findViewById(R.id.bannerViewPager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.circleIndicator);
        mTextView = (TextView) view.findViewById(R.id.tv_number);
        contentFrame = (FrameLayout) view.findViewById(R.id.fl_content);
        // Runs after viewPager is found, since the scroller is installed on it.
        initScroller();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null)
            return;

        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.Banner);
        indicatorWidth = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_width, defaultIndicatorSize);
        indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_height, defaultIndicatorSize);
        indicatorMargin =
                typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_margin, 5);
        selectedDrawable = typedArray.getResourceId(R.styleable.Banner_indicator_drawable_selected, R.drawable.live_onetoone_white_radius);
        unselectedDrawable =
                typedArray.getResourceId(R.styleable.Banner_indicator_drawable_unselected, R.drawable.live_onetoone_gray_radius);
        scaleType =
                typedArray.getInt(R.styleable.Banner_image_scale_type, scaleType);
        delayTime = typedArray.getInt(R.styleable.Banner_delay_time, 2000);
        scrollTime = typedArray.getInt(R.styleable.Banner_scroll_time, 800);
        autoPlay = typedArray.getBoolean(R.styleable.Banner_is_auto_play, true);
        mLayoutResId = typedArray.getResourceId(R.styleable.Banner_banner_layout, mLayoutResId);
        typedArray.recycle();
    }

    private void initScroller() {
        try {
            // Reflection replaces ViewPager's private mScroller so that page animations take
            // scrollTime ms; if this throws, the error is logged and the default scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            scroller = new FixedSpeedScroller(viewPager.getContext());
            scroller.setDuration(scrollTime);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
    }

    /**
     * Copies the given list into a new list and sets count, so later changes to the caller's list
     * are not seen; pages are only rebuilt by start or startAt.
     */
    public SecretPicPager setBeans(List<SecretPicBean> list) {

        List<SecretPicBean> liveList = new ArrayList<>();


        for (int i = 0; i < list.size(); i++) {
            SecretPicBean secretPicBean = list.get(i);
            liveList.add(secretPicBean);
        }
        this.imageList = liveList;
        this.count = imageList.size();


        return this;
    }


    public SecretPicPager start() {
        return startAt(0);
    }

    /**
     * Adapter position 0 is padding, so real index n is shown at n + 1; e.g. startAt(0) opens
     * adapter page 1, the first real item. The steps must run in this order: check the style,
     * build displayList, then attach the adapter.
     */
    public SecretPicPager startAt(int position) {
        checkIndicator();

        setImageList(imageList);
        int setBannerPosition = position + 1;
        setData(setBannerPosition);
        return this;
    }

    private void checkTitleCount() {
        // Throws when the title count differs from the image count; it is used only by styles 3, 4
        // and 5.
        if (titles.size() != imageList.size()) {
            throw new RuntimeException("[Banner] --> The number of titles and images is different");
        }
    }

    /**
     * Checking the indicator style.
     */
    private void checkIndicator() {
        int count = this.count;
        switch (indicatorStyle) {
            case 1:
                indicatorLayout.setVisibility(GONE);
                break;
            case 3:
                checkTitleCount();
                break;
            case 4:
                indicatorLayout.setVisibility(GONE);
                checkTitleCount();
                break;
            case 5:
                checkTitleCount();
                break;
        }

    }

    private void prepareIndicators() {
        // Clearing displayList here makes each start rebuild the pages instead of appending to the
        // old ones.
        displayList.clear();
        switch (indicatorStyle) {
            case 1:
            case 4:
            case 5:
                addIndicatorViews();
                break;
        }
    }

    private void addIndicatorViews() {
        indicatorViews.clear();
        indicatorLayout.removeAllViews();


        // One dot per real item, with the first selected to match the page startAt(0) shows.
        for (int index = 0; index < count; index++) {
            //初始化选择点
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
            params.leftMargin = indicatorMargin;
            params.rightMargin = indicatorMargin;


            if (index == 0)
                imageView.setImageResource(selectedDrawable);
            else
                imageView.setImageResource(unselectedDrawable);
            indicatorViews.add(imageView);

            // Style 5 keeps the dots only in indicatorViews without adding them to the row; styles
            // 1 and 4 add them to indicatorLayout.
            switch (indicatorStyle) {
                case 1:
                case 4:
                    indicatorLayout.addView(imageView, params);
                    break;
                case 5:
                    break;
            }
        }
    }


    private void setImageList(List<SecretPicBean> imageUrls) {
        // A null or empty list returns before prepareIndicators, so displayList is not cleared or
        // rebuilt.
        if (imageUrls == null || imageUrls.size() <= 0) {
            Log.e(tag, "The image data set is empty.");
            return;
        }
        prepareIndicators();

        // pad both ends with the opposite edge item so paging can loop seamlessly
        for (int i = 0; i <= count + 1; i++) {
            ImageView imageView = new ImageView(context);
            Object url = null;

            if (i == 0)
                url = imageUrls.get(count - 1);
            else if (i == count + 1)
                url = imageUrls.get(0);
            else
                url = imageUrls.get(i - 1);

            displayList.add((SecretPicBean) url);
        }
    }

    public void unlockPic(int position) {
        // position is an index into the padded displayList, not a real index. Nothing changes
        // until start has created the adapter.
        if (displayList != null && displayList.size() > position) {
            if (pagerAdapter != null) {
                // The padding slots hold the same bean objects as the real items, so unlocking one
                // also unlocks its duplicate at the other end.
                displayList.get(position).unLock();
                // Because getItemPosition returns POSITION_NONE, this makes the ViewPager rebuild
                // every page, which shows the unlocked image.
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setData(int position) {
        // The adapter and page listener are created only once, so repeated start calls do not
        // register the listener twice.
        if (pagerAdapter == null) {
            pagerAdapter = new BannerPagerAdapter();
            viewPager.addOnPageChangeListener(this);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setFocusable(true);
        viewPager.setCurrentItem(position);
        if (gravity != -1)
            indicatorLayout.setGravity(gravity);
        //Set whether the ViewPager can slide


        if (scrollable && count > 1) {
            viewPager.setScrollable(true);
        } else {
            viewPager.setScrollable(false);
        }
        if (autoPlay)
            startAutoPlay();
    }

    public void startAutoPlay() {
        // Removing first leaves at most one pending auto-play post, however often this is called.
        handler.removeCallbacks(autoPlayRunnable);
        handler.postDelayed(autoPlayRunnable, delayTime);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(autoPlayRunnable);
    }

    private final Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (count > 1 && autoPlay) {
                // Example with count 3: pages 1 → 2 → 3 → 4 animate, where 4 is the copy of the
                // first item. From 4 or 0 the formula gives 1, which is set without animation and
                // re-posted at once, so the next animated step goes to 2 with no pause on the
                // duplicate.
                currentPage = currentPage % (count + 1) + 1;
                if (currentPage == 1) {
                    viewPager.setCurrentItem(currentPage, false);
                    handler.post(autoPlayRunnable);
                } else {
                    viewPager.setCurrentItem(currentPage);
                    handler.postDelayed(autoPlayRunnable, delayTime);
                }
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger down pauses auto play, and lifting it, a cancel or an outside touch restarts
        // the delay from zero.
        if (autoPlay) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                startAutoPlay();
            } else if (action == MotionEvent.ACTION_DOWN) {
                stopAutoPlay();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public int toRealPosition(int position) {
        // Maps adapter positions to real indices, e.g. with count 3: 0 → -1 → 2, 2 → 1, 4 → 0. The
        // Java remainder can be negative, hence the correction.
        int realPosition = (position - 1) % count;
        if (realPosition < 0)
            realPosition += count;
        return realPosition;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (indicatorStyle == 1 ||
                indicatorStyle == 4 ||
                indicatorStyle == 5) {
            // The same modulo maps padding slots onto real dots, e.g. with count 3 position 4
            // gives (4 - 1 + 3) % 3 = 0, the first dot.
            indicatorViews.get((lastPosition - 1 + count) % count)
                    .setImageResource(unselectedDrawable);
            indicatorViews.get((position - 1 + count) % count)
                    .setImageResource(selectedDrawable);
            lastPosition = position;
        }

        // Padding slots are counted as their real twins, so with count 3 page 0 reads "Album(3/3)"
        // and page 4 reads "Album(1/3)".
        if (position == 0) {
            position = count;
        }
        if (position > count) {
            position = 1;
        }
        if (position <= count) {
            mTextView.setText("Album(" + position + "/" + count + ")");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // 0 is ViewPager's idle state: after settling on a padding slot, it jumps without
            // animation to the real twin, so the loop looks seamless.
            case 0:
                if (currentPage == 0)
                    viewPager.setCurrentItem(count, false);
                else if (currentPage == count + 1)
                    viewPager.setCurrentItem(1, false);
                break;
            // 1 is the dragging state: jumping when a drag starts on a padding slot lets the user
            // keep swiping in the same direction.
            case 1:
                if (currentPage == count + 1)
                    viewPager.setCurrentItem(1, false);
                else if (currentPage == 0)
                    viewPager.setCurrentItem(count, false);
                break;
            default:
                break;
        }
    }

    class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Counts the padding slots too, so it is count + 2 after start.
            return displayList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page inflates a fresh view; the view itself is the key object, which
            // isViewFromObject matches by identity.
            View imageView = LayoutInflater.from(context).inflate(R.layout.item_secret_pic, null);
            CamdyImageView camdyImageView = (CamdyImageView) imageView.findViewById(R.id.secretImageView);
            TextView textView = (TextView) imageView.findViewById(R.id.tv_unlock);
            SecretPicBean userInfo = displayList.get(position);
            textView.setText(userInfo.price + " diamonds\n" + "unlock");


            // Unlocked items hide the price label and load the full image; locked ones keep the
            // label and load the locked image.
            if (userInfo.isUnlock()) {
                textView.setVisibility(GONE);
                ImageLoader.loadImage(camdyImageView, userInfo.url);
            } else {
                textView.setVisibility(VISIBLE);
                ImageLoader.loadLocked(userInfo.url, camdyImageView);
            }
            imageView.findViewById(R.id.iv_play).setVisibility(userInfo.isVideo() ? VISIBLE : GONE);



            // The view must be added to the container before it is returned, or the ViewPager
            // would show nothing for this page.
            container.addView(imageView);
            // The listener is checked when each page is built, so it must be set before start to
            // reach the first pages.
            if (picClickListener != null) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.bytedance.applog.tracker.Tracker.onClick(v);
                        // Clicks report the real index, so taps on either padding copy map to the
                        // same item as its twin.
                        picClickListener.onItemClick(toRealPosition(position));
                    }
                });
            }

            if (unlockClickListener != null) {
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.bytedance.applog.tracker.Tracker.onClick(v);
                        unlockClickListener.onLockedItemClick(toRealPosition(position));
                    }
                });
            }

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page
            // rather than keep stale views.
            return POSITION_NONE;
        }
    }


    @Deprecated
    public SecretPicPager setPicClickListener(ItemClickListener picClickListener) {
        this.picClickListener = picClickListener;
        return this;
    }

    /**
     * The label's listener also receives the real index, and like the picture listener it must be
     * set before pages are built.
     */
    public SecretPicPager setUnlockClickListener(LockedItemClickListener listener) {
        this.unlockClickListener = listener;
        return this;
    }

}
