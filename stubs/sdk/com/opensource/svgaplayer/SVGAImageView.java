// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer, not served by the registry): an
// ImageView that plays an SVGADrawable. The stand-in shows the movie as one still frame per loop
// (STILL_FRAME_MS long) and reports steps, repeats and the finish to its SVGACallback. The number
// of loops comes from the layout attribute loopCount; 0 (the default) plays forever, so after the
// first step nothing more is reported.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private static final long STILL_FRAME_MS = 1000;

    private final int loops;
    private SVGACallback callback;
    private boolean animating;
    private int loopsPlayed;

    private final Runnable endOfLoop = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            loopsPlayed++;
            if (loopsPlayed >= loops) {
                animating = false;
                if (callback != null) {
                    callback.onFinished();
                }
                return;
            }
            if (callback != null) {
                callback.onRepeat();
                callback.onStep(0, 1.0);
            }
            postDelayed(this, STILL_FRAME_MS);
        }
    };

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loops = attrs == null ? 0 : Math.max(0, attrs.getAttributeIntValue(RES_AUTO, "loopCount", 0));
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /**
     * Plays the SVGADrawable set with setImageDrawable from its first frame; does nothing when the
     * view holds no SVGADrawable.
     */
    public void startAnimation() {
        if (!(getDrawable() instanceof SVGADrawable)) {
            return;
        }
        removeCallbacks(endOfLoop);
        animating = true;
        loopsPlayed = 0;
        // The callback is often set right after this call, so the first step is posted too.
        post(new Runnable() {
            @Override
            public void run() {
                if (animating && callback != null) {
                    callback.onStep(0, 1.0);
                }
            }
        });
        if (loops > 0) {
            postDelayed(endOfLoop, STILL_FRAME_MS);
        }
    }

    /**
     * Stops the movie as well as any view animation.
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if (animating) {
            animating = false;
            removeCallbacks(endOfLoop);
            if (callback != null) {
                callback.onPause();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animating = false;
        removeCallbacks(endOfLoop);
    }
}
