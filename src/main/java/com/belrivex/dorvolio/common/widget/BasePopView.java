package com.belrivex.dorvolio.common.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telritix.metu.R;

/**
 * Full-screen popup built from the layout given by getLayoutId. The img_background and body_layout
 * views are optional, and each animation or click step is skipped when its view is absent.
 */
public abstract class BasePopView extends PopupWindow implements View.OnClickListener {
    public Context mContext;

    protected View contentView;
    private View bodyLayout;
    private ImageView backgroundImage;

    private static final int ANIMATION_DURATION = 200;
    private Animation slideInAnimation, slideOutAnimation, fadeInAnimation, fadeOutAnimation;
    private Animation showAnimation, closeAnimation;

    public BasePopView(Context context) {
        this(context, null);
    }

    public BasePopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initUI();
    }

    /**
     * initialize UI component
     */
    private void initUI() {
        // This runs from the constructor, before subclass field initializers, so getLayoutId and
        // afterInject must not rely on subclass fields. Because the root is null, the layout's own
        // root size is ignored and the MATCH_PARENT calls below size the popup.
        contentView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                getLayoutId(), null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background is what lets outside touches and the back key close a PopupWindow
        // on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        backgroundImage = (ImageView) contentView.findViewById(R.id.img_background);
        bodyLayout = contentView.findViewById(R.id.body_layout);

        if (bodyLayout != null) {
            // The body becomes clickable and takes its own taps. onClick ignores them, so only the
            // background closes the popup.
            bodyLayout.setOnClickListener(this);
        }
        if (backgroundImage != null) {
            backgroundImage.setOnClickListener(this);
        }

        // Slides from one full height of the body below its place up to its place.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

        fadeInAnimation.setInterpolator(new LinearInterpolator());
        fadeOutAnimation.setInterpolator(new LinearInterpolator());
        // The fade-in takes 100 ms (200 / 2). The fade-out and both slides take 200 ms.
        fadeInAnimation.setDuration(ANIMATION_DURATION / 2);
        fadeOutAnimation.setDuration(ANIMATION_DURATION);

        slideInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideInAnimation.setDuration(ANIMATION_DURATION);
        slideOutAnimation.setDuration(ANIMATION_DURATION);

        // Keeps the hidden end state until dismiss, so the views do not flash back before the
        // window closes.
        slideOutAnimation.setFillAfter(true);
        fadeOutAnimation.setFillAfter(true);

        // The animated close ends only through this listener, so it needs body_layout. With only a
        // background, the popup is dismissed at once.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BasePopView.this.dismiss();
            }
        });

        afterInject(contentView);
    }

    /**
     * if you need something to initialize,you can overload this method
     *
     * @param view
     */
    protected void afterInject(View view) {
    }

    /**
     * inject the layout you need
     *
     * @return root layout's id
     */
    protected abstract int getLayoutId();

    /**
     * dismiss the pop with animation
     */
    public void dismissWithAnimation(boolean isAnimation) {
        // Passing false closes at once without animating.
        if (isAnimation) {
            if (backgroundImage != null) {
                backgroundImage.startAnimation(fadeOutAnimation);
            }
            if (bodyLayout != null) {
                bodyLayout.startAnimation(slideOutAnimation);
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }

    }

    /**
     * Sets the animations the whole content plays on show and on close(true). The close animation
     * must dismiss the popup when it ends (an animation has one listener, which the caller owns).
     */
    public void setAnimations(Animation showAnimation, Animation closeAnimation) {
        this.showAnimation = showAnimation;
        this.closeAnimation = closeAnimation;
    }

    /**
     * Closes the popup: with animate, through the close animation set by setAnimations, else
     * through the body slide-out; at once when there is no animation to play.
     */
    public void close(boolean animate) {
        if (animate && closeAnimation != null) {
            contentView.startAnimation(closeAnimation);
        } else if (animate && bodyLayout != null) {
            dismissWithAnimation(true);
        } else {
            dismiss();
        }
    }

    /**
     * Hook for subclasses that keep a language choice; reset tells them the choice changed.
     */
    public void saveLanguage(boolean reset) {
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Animations start before the window is shown and run when the views first draw.
        if (showAnimation != null) {
            contentView.startAnimation(showAnimation);
        }
        if (backgroundImage != null) {
            backgroundImage.startAnimation(fadeInAnimation);
        }
        if (bodyLayout != null) {
            bodyLayout.startAnimation(slideInAnimation);
        }
        // Any exception from showing is dropped, and the popup then stays hidden.
        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // View equality is identity, so a missing background never matches.
        if (view.equals(backgroundImage)) {
            dismissWithAnimation(true);
        } else if (view.equals(bodyLayout)) {

        }
    }

}
