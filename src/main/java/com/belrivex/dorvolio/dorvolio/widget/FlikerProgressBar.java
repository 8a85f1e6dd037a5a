/*
 * Draws three layers in onDraw: a light pill across the full width, a dark pill cut to the
 * progress fraction, and the percentage centred in white. setProgress stores the value and asks
 * for a redraw.
 */
package com.belrivex.dorvolio.dorvolio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded download bar filled to the progress, with the percentage written on it.
 */
public class FlikerProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public FlikerProgressBar(Context context) {
        super(context);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamps into 0..100, so 150 shows as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.parseColor("#E0D4FF"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // At 200 px wide and 30%, the filled pill ends at 60 px; reusing the same rect and corner
        // radius keeps its ends rounded.
        rect.right = getWidth() * progress / 100f;
        paint.setColor(Color.parseColor("#6D28FF"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight() * 0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of descent plus ascent moves the baseline so the glyphs sit centred on
        // the bar's midline rather than above it.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
