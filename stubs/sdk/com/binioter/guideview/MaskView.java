// Stand-in for the GuideView library (com.binioter.guideview, not served by the registry): the
// overlay a Guide adds to the window. It paints the dimming with a clear hole over the target and
// lays the component views out around the target.
package com.binioter.guideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

class MaskView extends ViewGroup {

    private static final int ANCHOR_LEFT = 1;
    private static final int ANCHOR_RIGHT = 2;
    private static final int ANCHOR_BOTTOM = 3;
    private static final int ANCHOR_TOP = 4;
    private static final int ANCHOR_OVER = 5;
    private static final int FIT_START = 16;
    private static final int FIT_END = 32;
    private static final int FIT_CENTER = 48;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float corner;
    private RectF target;

    MaskView(Context context, int alpha, float corner) {
        super(context);
        this.corner = corner;
        paint.setColor(alpha << 24);
        setWillNotDraw(false);
        setClickable(true);
    }

    void setTarget(int[] rect) {
        target = rect == null ? null : new RectF(rect[0], rect[1], rect[2], rect[3]);
    }

    void addComponent(View view, int anchor, int fit, int xOffset, int yOffset) {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.anchor = anchor;
        lp.fit = fit;
        lp.xOffset = xOffset;
        lp.yOffset = yOffset;
        addView(view, lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            child.measure(childSpec(lp.width, width), childSpec(lp.height, height));
        }
    }

    private static int childSpec(int size, int max) {
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
        }
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        RectF area = target != null ? target : new RectF(0, 0, r - l, b - t);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            float x;
            float y;
            switch (lp.anchor) {
                case ANCHOR_LEFT:
                    x = area.left - w;
                    y = alongSide(lp.fit, area.top, area.bottom, h);
                    break;
                case ANCHOR_RIGHT:
                    x = area.right;
                    y = alongSide(lp.fit, area.top, area.bottom, h);
                    break;
                case ANCHOR_TOP:
                    x = alongSide(lp.fit, area.left, area.right, w);
                    y = area.top - h;
                    break;
                case ANCHOR_OVER:
                    x = alongSide(lp.fit, area.left, area.right, w);
                    y = area.top;
                    break;
                case ANCHOR_BOTTOM:
                default:
                    x = alongSide(lp.fit, area.left, area.right, w);
                    y = area.bottom;
                    break;
            }
            int left = Math.round(x) + lp.xOffset;
            int top = Math.round(y) + lp.yOffset;
            child.layout(left, top, left + w, top + h);
        }
    }

    private static float alongSide(int fit, float start, float end, int size) {
        if (fit == FIT_END) {
            return end - size;
        }
        if (fit == FIT_CENTER) {
            return (start + end - size) / 2f;
        }
        return start;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (target != null) {
            path.addRoundRect(target, corner, corner, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    static class LayoutParams extends ViewGroup.LayoutParams {
        int anchor = ANCHOR_BOTTOM;
        int fit = FIT_START;
        int xOffset;
        int yOffset;

        LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
