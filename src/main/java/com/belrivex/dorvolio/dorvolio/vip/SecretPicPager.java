/*
 * Shows a looping, optionally auto-advancing pager of secret pictures with a row of dot
 * indicators, built on the BannerViewPager inflated from mLayoutResId. setImages stores a copy of
 * the beans. show then builds displayList with one padded copy at each end (last image first,
 * first image last) so paging can wrap, hooks up ImagePagerAdapter and starts the timer. The
 * page-change callbacks keep currentPosition in step and jump silently off the padded ends. The
 * handler-driven runnable, touch dispatch and attach/detach pause and resume auto play, and
 * listener callbacks report indexes into the original list through toRealPosition.
 */
package com.belrivex.dorvolio.dorvolio.vip;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dynamicload.framework.util.AppContextHolder;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.widget.CamdyImageView;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;
import com.belrivex.dorvolio.dorvolio.widget.banner.BannerScroller;
import com.belrivex.dorvolio.dorvolio.widget.banner.BannerViewPager;
import com.belrivex.dorvolio.dorvolio.widget.banner.OnBannerClickListener;
import com.belrivex.dorvolio.dorvolio.widget.banner.OnBannerItemClickListener;
import com.belrivex.dorvolio.dorvolio.widget.banner.PagerHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SecretPicPager extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Log tag
     */
    public String tag = "banner";

    /**
     * The pager is used to dispatch the message of the delayed rotation
     */
    private PagerHandler handler;

    private int indicatorWidth;
    private int indicatorHeight;//The indicator width and height
    private int indicatorMargin = 5;//The interval between indicators

    private DisplayMetrics displayMetrics;

    private FrameLayout contentLayout;
    private BannerViewPager bannerViewPager;
    private TextView mTextView;

    private LinearLayout indicatorLayout;//Indicator container
    private List<DorvolioSecretPicBean> images;//Carousel diagram data
    private List<String> titles;//Captions for the carousel diagram
    private List<ImageView> indicatorViews;//A list of indicator vertices

    /**
     * Only 1, 3, 4 and 5 are handled; 1, 4 and 5 build indicator views, and only 1 and 4 add them
     * to indicatorLayout.
     */
    private int indicatorStyle = 1;//Indicator style
    private int delayTime = 4000;// automatic switching interval between two pictures
    private int scrollTime = 800;//Page cut time
    private boolean autoPlay = true;//Whether to automatically rotate
    private boolean scrollable = true;//Whether you can slide manually
    private int scaleType = 6;

    private Context context;


    private BannerScroller scroller;
    private ImagePagerAdapter pagerAdapter;

    /**
     * Adapter position, including the padded slots 0 and count + 1; set by onPageSelected and
     * advanced by autoPlayRunnable.
     */
    private int currentPosition;//Columns that are currently displayed
    private int selectedDrawableId = R.drawable.white_dot_20;
    private int unselectedDrawableId = R.drawable.white_dot;

    private OnBannerClickListener clickListener;
    private OnBannerItemClickListener itemClickListener;

    /**
     * Adapter data, count + 2 entries; the padded ends hold the same bean objects as the real
     * entries they copy.
     */
    private List<DorvolioSecretPicBean> displayList;

    private int mLayoutResId = R.layout.item_secret_pic_pager;// DEFAULT layout

    /**
     * Set by setImages; toRealPosition and the indicator index math divide by it, so they need it
     * nonzero.
     */
    private int count = 0;// picture number


    private int gravity = -1;// -1: not set

    /**
     * Screen width divided by 80 in pixels, e.g. 1080 / 80 = 13 by integer division; used as the
     * default indicator size.
     */
    private int screenWidthUnit;

    public SecretPicPager(Context context) {
        this(context, null);
    }

    public SecretPicPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecretPicPager(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        this.context = context;

        titles = new ArrayList<>();
        images = new ArrayList<>();
        displayList = new ArrayList<>();
        //A collection of indicator labels
        indicatorViews = new ArrayList<>();
        handler = new PagerHandler();
        displayMetrics = context.getResources().getDisplayMetrics();
        // Must be computed before initView, because parseAttributes uses it as the default
        // indicator width and height.
        screenWidthUnit = displayMetrics.widthPixels / 80;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        displayList.clear();


        parseAttributes(context, attrs);
        // Inflated after parseAttributes because the attributes may replace mLayoutResId; the
        // layout must supply bannerViewPager, circleIndicator, tv_number and fl_content.
        View view = LayoutInflater.from(context).inflate(mLayoutResId, this, true);
        bannerViewPager = view.findViewById(R.id.bannerViewPager);
        indicatorLayout = view.findViewById(R.id.circleIndicator);
        mTextView = view.findViewById(R.id.tv_number);
        mTextView.setVisibility(View.GONE);
        contentLayout = view.findViewById(R.id.fl_content);
        // Needs bannerViewPager, so it runs after the view lookups.
        initScroller();

    }

    private void parseAttributes(Context context, AttributeSet attrs) {

        // Without attributes the fields keep their initializers, so indicatorWidth and
        // indicatorHeight stay 0 and delayTime stays 4000 instead of the 2000 default read below.
        if (attrs == null) return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Banner);

        indicatorWidth = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_width, screenWidthUnit);
        indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_height, screenWidthUnit);
        indicatorMargin = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_margin, 5);
        selectedDrawableId = typedArray.getResourceId(R.styleable.Banner_indicator_drawable_selected, R.drawable.white_shape_24);
        unselectedDrawableId = typedArray.getResourceId(R.styleable.Banner_indicator_drawable_unselected, R.drawable.white_dot_20);
        scaleType = typedArray.getInt(R.styleable.Banner_image_scale_type, scaleType);
        delayTime = typedArray.getInt(R.styleable.Banner_delay_time, 2000);
        scrollTime = typedArray.getInt(R.styleable.Banner_scroll_time, 800);
        autoPlay = typedArray.getBoolean(R.styleable.Banner_is_auto_play, true);
        mLayoutResId = typedArray.getResourceId(R.styleable.Banner_banner_layout, mLayoutResId);
        typedArray.recycle();
    }

    /**
     * Replaces ViewPager's private mScroller field by reflection with a BannerScroller, so
     * animated page changes take scrollTime ms (800 by default). Any failure, such as the field
     * not being found, is only logged and the pager keeps its own scroller.
     */
    private void initScroller() {
        try {

            Field mField = ViewPager.class.getDeclaredField("mScroller");

            mField.setAccessible(true);

            scroller = new BannerScroller(bannerViewPager.getContext());

            scroller.setDuration(scrollTime);

            mField.set(bannerViewPager, scroller);


        } catch (Exception e) {

            Logger.logWithTag(tag, e.getMessage());

        }
    }

    /**
     * Clears the pager's margins and gives the indicator row a 36 dp bottom margin. Both views
     * must sit in a ConstraintLayout, since their layout params are cast to
     * ConstraintLayout.LayoutParams.
     */
    public void setMargin() {
        if (bannerViewPager != null) {

            ConstraintLayout.LayoutParams bannerLayoutParams = (ConstraintLayout.LayoutParams) bannerViewPager.getLayoutParams();
            bannerLayoutParams.setMargins(0, 0, 0, 0);
            bannerViewPager.setLayoutParams(bannerLayoutParams);

        }
        if (indicatorLayout != null) {

            ConstraintLayout.LayoutParams indicatorLayoutParams = (ConstraintLayout.LayoutParams) indicatorLayout.getLayoutParams();
            indicatorLayoutParams.setMargins(0, 0, 0, ScreenUtils.dpToPx(AppContextHolder.getContext(), 36));
            indicatorLayout.setLayoutParams(indicatorLayoutParams);

        }
    }

    /**
     * Set the collection of images to carousel through a collection
     */
    public SecretPicPager setImages(List<DorvolioSecretPicBean> images) {
        // Copies into a new list so later changes to the caller's list do not change which items
        // are shown; images must not be null because its size is read.
        List<DorvolioSecretPicBean> imgList = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            imgList.add(images.get(i));
        }
        this.images = imgList;
        count = imgList.size();
        return this;
    }

    public SecretPicPager start() {
        // Selects the first image, which is adapter item 1.
        return show(0);
    }

    /**
     * index points into the image list and is shifted by one because adapter item 0 is the padded
     * copy of the last image, e.g. show(2) selects item 3. Calling it again rebuilds the
     * indicators and displayList and sets the adapter afresh.
     */
    public SecretPicPager show(int index) {

        // Must follow setImages, since visibility depends on count.
        updateIndicatorVisibility();
        setImageList(images);
        setData(index + 1);

        return this;
    }

    private void checkTitleCount() {
        if (titles.size() != images.size()) {
            throw new RuntimeException("[Banner] --> The number of titles and images is different");
        }
    }

    private void updateIndicatorVisibility() {
        //Set whether the indicator is displayed
        int visibility = count > 1 ? View.VISIBLE : View.GONE;
        // Styles 3, 4 and 5 throw a RuntimeException when titles and images differ in size.
        switch (indicatorStyle) {

            case 1:
                indicatorLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                checkTitleCount();

                break;
            case 4:
                indicatorLayout.setVisibility(View.GONE);
                checkTitleCount();
                break;
            case 5:
                checkTitleCount();

                break;
        }
        // Applied last, so it overrides the per-style settings above: the indicator row shows only
        // when there is more than one image.
        indicatorLayout.setVisibility(visibility);

    }

    private void initIndicators() {
        // Cleared here so setImageList appends to an empty list on every show.
        displayList.clear();
        if (indicatorStyle == 1
                || indicatorStyle == 4 || indicatorStyle == 5) {
            createIndicatorViews();

        }
    }
    /**
     * Rebuilds count indicator views, the first drawn selected to match lastSelectedPosition
     * starting at 1. The views are kept in indicatorViews for styles 1, 4 and 5, but added to the
     * layout only for 1 and 4.
     */
    private void createIndicatorViews(){
        indicatorViews.clear();
        indicatorLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(context);
            indicator.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
            params.leftMargin = indicatorMargin;
            params.rightMargin = indicatorMargin;
            //the first indicator starts selected
            if(i == 0){
                indicator.setImageResource(selectedDrawableId);
            }else{
                indicator.setImageResource(unselectedDrawableId);
            }
            indicatorViews.add(indicator);
            switch (indicatorStyle) {

                case 1:
                case 4:
                    indicatorLayout.addView(indicator, params);
                    break;

            }
        }
    }


    /**
     * Image sets data sources and related settings
     *
     * @param imagesUrl A collection of images
     */
    private void setImageList(List<DorvolioSecretPicBean> imagesUrl) {
        // A null or empty list leaves displayList empty, so the adapter shows no pages.
        if (imagesUrl == null || imagesUrl.size() <= 0) {
            displayList.clear();
            Logger.logWithTag(tag, "The image data set is empty.");
            return;
        }
        initIndicators();

        // pad with the last item in front and the first item at the end so the pager can loop
        for (int i = 0; i <= count + 1; i++) {

            ImageView imageView = new ImageView(context);

            DorvolioSecretPicBean url = null;

            // Example with images a, b, c: i = 0 takes c, i = 1 to 3 take a, b, c, and i = 4 takes
            // a, giving five entries.
            if (i == 0) {
                url = imagesUrl.get(count - 1);
            } else if (i == count + 1) {
                url = imagesUrl.get(0);
            } else {
                url = imagesUrl.get(i - 1);
            }

            this.displayList.add(url);
        }

    }

    /**
     * position is an adapter index into displayList, not the real index given to listeners; real
     * index r is adapter index r + 1. Unlocking one bean also unlocks its padded duplicate, since
     * both entries share the object. Out-of-range positions and calls before show are ignored.
     */
    public void unlockItem(int position) {
        if (displayList == null || displayList.size() <= position || pagerAdapter == null) {
            return;
        }
        displayList.get(position).unLock();
        // Rebuilds every page, because getItemPosition returns POSITION_NONE.
        pagerAdapter.notifyDataSetChanged();
    }

    private void setData(int currentItem) {

        //Add viewpager events listener
        if (pagerAdapter == null) {

            // Created once; later show calls reuse the adapter, so this listener is not registered
            // twice.
            pagerAdapter = new ImagePagerAdapter();
            bannerViewPager.addOnPageChangeListener(this);
        }

        // Setting the adapter again refreshes the pages after displayList was rebuilt.
        bannerViewPager.setAdapter(pagerAdapter);
        bannerViewPager.setFocusable(true);
        bannerViewPager.setCurrentItem(currentItem);

        if (gravity != -1) {

            indicatorLayout.setGravity(gravity);
        }

        // With one image there is nothing to page to, so swiping is turned off.
        if (scrollable && count > 1) {

            bannerViewPager.setScrollable(true);

        } else {
            bannerViewPager.setScrollable(false);
        }


        if (autoPlay) {

            startAutoPlay();
        }
    }

    public void startAutoPlay() {
        // Removing first means repeated calls only restart the delay instead of stacking runs.
        stopAutoPlay();
        handler.postDelayed(autoPlayRunnable, delayTime);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(autoPlayRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only once show has created the adapter.
        if (autoPlay && pagerAdapter != null) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before detaching so the handler no longer drives a detached pager.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private final Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (count > 1 && autoPlay) {
                // Advances one page per delayTime. Example with count 3: pages 1, 2, 3 and then 4
                // (the padded copy of the first image) animate in; the next run computes 4 % 4 + 1
                // = 1, jumps there without animation and reposts at once, so the pager moves on to
                // 2 with no visible wrap. With one image or auto play off it stops rescheduling.
                currentPosition = currentPosition % (count + 1) + 1;

                if (currentPosition == 1) {

                    bannerViewPager.setCurrentItem(currentPosition, false);
                    handler.post(autoPlayRunnable);

                } else {

                    bannerViewPager.setCurrentItem(currentPosition);
                    handler.postDelayed(autoPlayRunnable, delayTime);

                }
            }
        }
    };


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Pauses auto play while a finger is down and restarts the full delay when the gesture
        // ends; the event is always passed on.
        if (autoPlay) {

            int action = ev.getAction();

            if (action == MotionEvent.ACTION_UP) {

                startAutoPlay();

            } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {

                startAutoPlay();

            } else if (action == MotionEvent.ACTION_DOWN) {

                stopAutoPlay();
            }
        }
        return super.dispatchTouchEvent(ev);

    }


    /**
     * According to the position in the adapter to obtain realposition.
     *
     * @param position position
     * @return realposition
     */

    public int toRealPosition(int position) {
        // Example with count 3: adapter 0 gives -1 % 3 = -1, corrected to 2 (the last image); 4
        // gives 0; 2 gives 1.
        int realPosition = (position - 1) % count;
        if (realPosition < 0) {
            realPosition += count;
        }

        return realPosition;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // States follow ViewPager: 0 idle, 1 dragging, 2 settling. Landing on a padded slot jumps
        // without animation to the real page with the same image: 0 to count, count + 1 to 1.
        switch (state) {
            case 0:  // viewPager idle condition
                if (currentPosition == 0) {
                    bannerViewPager.setCurrentItem(count, false);
                } else if (currentPosition == count + 1) {
                    bannerViewPager.setCurrentItem(1, false);
                }
                break;

            case 1:  // viewPager drag state
                // Also done when a drag starts, so a swipe that begins on a padded slot can keep
                // going past the end.
                if (currentPosition == count + 1) {
                    bannerViewPager.setCurrentItem(1, false);
                } else if (currentPosition == 0) {
                    bannerViewPager.setCurrentItem(count, false);
                }
                break;

            case 2:  // viewPager settle condition

                break;

        }
    }

    /**
     * An adapter index like position; starts at 1 to match the first indicator being created
     * selected.
     */
    private int lastSelectedPosition = 1;
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;

        if (indicatorStyle == 1
                || indicatorStyle == 4 || indicatorStyle == 5) {
            LinearLayout.LayoutParams normalParams = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
            LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(AppContextHolder.getContext(),24), indicatorHeight);

            normalParams.leftMargin = indicatorMargin;
            normalParams.rightMargin = indicatorMargin;
            selectedParams.leftMargin = indicatorMargin;
            selectedParams.rightMargin = indicatorMargin;

            // Adapter index p maps to indicator (p - 1 + count) % count, e.g. with count 3, p 0
            // gives 2 and p 4 gives 0, so a padded slot lights the same dot as its real page. The
            // old dot returns to indicatorWidth and the unselected drawable; the new one widens to
            // 24 dp.
            indicatorViews.get((lastSelectedPosition-1 + count) % count).setLayoutParams(normalParams);
            indicatorViews.get((lastSelectedPosition-1 + count) % count).setImageResource(unselectedDrawableId);
            indicatorViews.get((position - 1 + count) % count).setLayoutParams(selectedParams);
            indicatorViews.get((position - 1 + count) % count).setImageResource(selectedDrawableId);


            lastSelectedPosition = position;
        }
    }


    @Deprecated
    public SecretPicPager setOnBannerClickListener(OnBannerClickListener listener) {

        this.clickListener = listener;
        return this;
    }

    public SecretPicPager setOnBannerItemClickListener(OnBannerItemClickListener itemClickListener) {

        this.itemClickListener = itemClickListener;
        return this;
    }


    /**
     * Builds one page per displayList entry, count + 2 in all.
     */
    class ImagePagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = View.inflate(context, R.layout.item_secret_pic, null);

            CamdyImageView imageView = view.findViewById(R.id.secretImageView);
            TextView tv_unlock = view.findViewById(R.id.tv_unlock);
            DorvolioSecretPicBean data = displayList.get(position);

            // Locked items show the price overlay over a blurred image; unlocked items hide it and
            // load the full image, skipping it if loading runs out of memory.
            String unlockStr = data.price+" diamonds\nunlock";
            tv_unlock.setText(unlockStr);
            if (data.isUnlock()) {
                tv_unlock.setVisibility(View.GONE);
                try {
                    ImageLoader.loadImageWithPlaceholder(imageView, data.url, R.drawable.iv_common_white_png);
                } catch (OutOfMemoryError oom) {
                }
            } else {
                tv_unlock.setVisibility(View.VISIBLE);
                ImageLoader.loadBlurredImage(data.url, imageView);
            }
            View iv_play = view.findViewById(R.id.iv_play);
            // play icon only for video items
            iv_play.setVisibility(data.isVideo() ? View.VISIBLE : View.GONE);

            container.addView(view);

            // Listeners are checked when a page is built, so one set later does not reach that
            // page until it is rebuilt. Both report toRealPosition(position), an index into the
            // list given to setImages.
            if (clickListener != null) {
                //If there is a point to listen to, set here
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onBannerClick(toRealPosition(position));
                    }
                });
            }
            if (itemClickListener != null) {
                //If there is a point to listen to, set here
                tv_unlock.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(toRealPosition(position));
                    }
                });
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {

            // Makes notifyDataSetChanged destroy and rebuild every page, which is how unlockItem
            // shows the new lock state.
            return POSITION_NONE;
        }
    }

}
