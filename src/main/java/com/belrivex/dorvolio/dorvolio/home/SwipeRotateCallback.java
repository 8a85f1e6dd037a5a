/*
 * Drives a stacked-card RecyclerView through ItemTouchHelper. A finger swipe tilts the top card in
 * proportion to how far it has moved, and swipeLeft or swipeRight flings the top card off in code
 * with a slide and a tilt. Both paths report the result through SwipeListener.onPositionSwiped
 * with the ItemTouchHelper LEFT (4) or RIGHT (8) constant, while onChildSwiped streams the top
 * card's horizontal offset during touch drawing. The flags isDown and isStop link the two paths: a
 * touch selection sets isDown, a fling that ends while it is set raises isStop to freeze the tilt
 * logic, and onSwiped and clearView reset both.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.graphics.Canvas;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.dynamicload.framework.util.AppContextHolder;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.ScreenUtils;

public class SwipeRotateCallback extends ItemTouchHelper.SimpleCallback {

    private static final String TAG = "RenRen";
    /**
     * The largest tilt in degrees, reached once the card has moved half the list width.
     */
    private static final int ROTATION_DEGREES = 10;
    private boolean swiped = false;
    private RecyclerView mRecyclerView;

    private boolean isDown;
    /**
     * True while onChildDraw must skip tilting and listener updates; it is raised only at the end
     * of a fling that began while a touch selection was active.
     */
    boolean isStop;

    SwipeListener swipeListener;

    public SwipeRotateCallback(RecyclerView recyclerView) {
        // These flags are only a default, because getMovementFlags below replaces them with drag
        // up or down and swipe left or right.
        super(0, 15);
        mRecyclerView = recyclerView;
    }


    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }


    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // A card counts as swiped once it has moved 30% of its width; a shorter drag springs back.
        return 0.30f;
    }

    public float getSwipeWidthThreshold(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // This is the divisor for the tilt: in a 1000 px wide list the card reaches full tilt at
        // 500 px of travel.
        return recyclerView.getWidth() * 0.5f;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        Logger.logWithTag(TAG, "onMove  ");

        // Returning false means a drag never reorders items.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        Logger.logWithTag("position", "onSwiped  " + direction);
        swiped = true;

        // Clears the tilt applied in onChildDraw so the view does not keep it when it is reused.
        viewHolder.itemView.setRotation(0f);

        if (swipeListener != null) {
            // Sends a zero offset so the listener can undo anything it tied to the drag distance.
            swipeListener.onChildSwiped(viewHolder, 0f);
        }

        isDown = false;
        isStop = false;

        // direction is the ItemTouchHelper constant, 4 for left or 8 for right under the swipe
        // flags set here.
        notifySwipeListener(viewHolder, viewHolder.getAdapterPosition(), direction);
    }

    private void notifySwipeListener(RecyclerView.ViewHolder viewHolder, int position, int direction) {
        if (swipeListener != null) {
            swipeListener.onPositionSwiped(position, direction);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 1 = swipe, 2 = drag
        if (actionState == 1 || actionState == 2) {
            Logger.logWithTag(TAG, "onSelectedChanged");

            // Marks that a finger holds a card; a fling that ends while this is set raises isStop.
            isDown = true;
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // The base class applies the translation first; the code below only adds rotation and
        // notifies the listener.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (isStop) {
            Logger.logWithTag(TAG, "onchildlay  " + isStop);
        } else {
            // An offset of exactly one screen width to the left or right ends drawing here, with
            // no tilt and no notification.
            if (dX == ScreenUtils.getScreenWidth(AppContextHolder.getContext())
                    || dX == -ScreenUtils.getScreenWidth(AppContextHolder.getContext())) {
                return;
            }
            // The tilt fraction is the straight-line distance over half the list width, capped at
            // 1. In a 1000 px list, dX 250 and dY 0 give 0.5, which is 5 degrees, while dX 800
            // caps at 10 degrees.
            float swipeValue = (float) Math.sqrt(dX * dX + dY * dY) / getSwipeWidthThreshold(recyclerView, viewHolder);
            if (swipeValue > 1) {
                swipeValue = 1;
            } else if (swipeValue < -1) {
                swipeValue = -1;
            }
            int j = recyclerView.getChildCount();
            for (int i = 0; i < j; i++) {
                View childView = recyclerView.getChildAt(i);
                // Counts the children above this one; only the last child, which is drawn over the
                // others, gives 0.
                int topView = j - i - 1;

                // only the topmost card is rotated
                if (topView <= 0) {
                    // A 50 px dead zone keeps the card upright for small movements. The sign of dX
                    // picks the tilt direction, because swipeValue itself is never negative.
                    if (dX < -50) {
                        childView.setRotation(-swipeValue * ROTATION_DEGREES);
                    } else if (dX > 50) {
                        childView.setRotation(swipeValue * ROTATION_DEGREES);
                    } else {
                        childView.setRotation(0f);
                    }
                    if (dX == -ScreenUtils.getScreenWidth(AppContextHolder.getContext())
                            || dX == ScreenUtils.getScreenWidth(AppContextHolder.getContext())) {

                        Logger.logWithTag("onChildDraw", "dX  ss  " + dX + "  " + ScreenUtils.getScreenWidth(AppContextHolder.getContext()));
                        childView.setRotation(0f);
                        dX = 0;
                    }
                    if (swipeListener != null) {
                        // The holder reported is the one for the top child, found through its
                        // layout position.
                        int position = ((RecyclerView.LayoutParams) childView.getLayoutParams()).getViewLayoutPosition();
                        swipeListener.onChildSwiped(recyclerView.findViewHolderForLayoutPosition(position), dX);
                    }
                }
            }
        }

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 3 allows dragging up or down, and 12 allows swiping left or right.
        return makeMovementFlags(3, 12);
    }


    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the interaction and its animation finish; all flags go back to idle so the
        // next touch starts fresh.
        super.clearView(recyclerView, viewHolder);
        isStop = false;
        isDown = false;
        swiped = false;
        Logger.logWithTag(TAG, "clearView  " + isStop);
    }

    public void swipeLeft(RecyclerView recyclerView) {
        // Does nothing when there is no list, no adapter or no items.
        if (hasAdapterItems(recyclerView)) {
            animateSwipe(recyclerView, false);
        }
    }

    public void swipeRight(RecyclerView recyclerView) {
        if (hasAdapterItems(recyclerView)) {
            animateSwipe(recyclerView, true);
        }
    }

    private void animateSwipe(final RecyclerView recyclerView, final boolean toRight) {

        if (recyclerView == null) {
            return;
        }

        // The last adapter item is taken as the top card; if it is not laid out, no holder is
        // found and nothing happens.
        final int position = recyclerView.getAdapter().getItemCount() - 1;
        final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
        if (viewHolder == null) {
            return;
        }

        final View view = viewHolder.itemView;

        // A positive tilt is first animated back to upright over 300 ms, pivoting on the bottom
        // center, and the swipe starts when that ends. A zero or negative tilt goes straight to
        // the swipe.
        if (view.getRotation() > 0) {
            RotateAnimation rotateAnimation = new RotateAnimation(viewHolder.itemView.getRotation(), 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
            rotateAnimation.setDuration(300);
            view.startAnimation(rotateAnimation);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startSwipeAnimation(recyclerView, toRight, position, viewHolder, view);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return;
        }

        startSwipeAnimation(recyclerView, toRight, position, viewHolder, view);
    }

    private void startSwipeAnimation(final RecyclerView recyclerView, final boolean toRight, final int position, final RecyclerView.ViewHolder viewHolder, final View view) {
        Animation animation;
        int direction = toRight ? 1 : -1;
        // Slides the card by one of its own widths, right for 1 or left for -1, with no vertical
        // movement.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, direction, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setFillAfter(true);
        if (toRight) {
            // Adds a turn to 20 degrees, or -20 for left, around the bottom center.
            // AnimationSet(false) keeps the slide's decelerate interpolator separate from the
            // rotation, and the 300 ms duration applies to both.
            RotateAnimation rotateAnimation = new RotateAnimation(view.getRotation(), 20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
            AnimationSet animationSet = new AnimationSet(false);

            Logger.logWithTag(TAG, "rotation  " + view.getRotation());

            translateAnimation.setInterpolator(new DecelerateInterpolator());
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(rotateAnimation);
            animationSet.setDuration(300);
            animation = animationSet;
        } else {
            RotateAnimation rotateAnimation = new RotateAnimation(view.getRotation(), -20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
            AnimationSet animationSet = new AnimationSet(false);

            Logger.logWithTag(TAG, "rotation  " + view.getRotation());

            translateAnimation.setInterpolator(new DecelerateInterpolator());
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(rotateAnimation);
            animationSet.setDuration(300);
            animation = animationSet;
        }

        // Only the listener learns of the fling; nothing here changes the adapter.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 8 = right, 4 = left
                notifySwipeListener(viewHolder, position, toRight ? 8 : 4);

                // If a finger held a card during the fling, tilt drawing stays frozen until
                // onSwiped or clearView resets it.
                if (isDown) {
                    isStop = true;
                }

                Logger.logWithTag(TAG, "isDown  " + isDown + " isStop " + isStop);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(animation);

    }

    private boolean hasAdapterItems(RecyclerView rv) {
        if (rv == null || rv.getAdapter() == null) {
            Logger.logWithTag("goLeft", "dorvolioRenRen  check 2");
            return false;
        }

        if(rv.getAdapter().getItemCount() == 0){
            Logger.logWithTag("goLeft", "dorvolioRenRen  check 3");
            return false;
        }
        Logger.logWithTag("goLeft", "dorvolioRenRen  check 4");
        return true;
    }

    /**
     * onChildSwiped gets the top card's horizontal offset while drawing, and 0 after a touch
     * swipe. onPositionSwiped gets a position and an ItemTouchHelper direction from either swipe
     * path.
     */
    public interface SwipeListener {
        void onChildSwiped(RecyclerView.ViewHolder viewHolder, float dX);

        void onPositionSwiped(int position, int direction);
    }
}
