/*
 * Custom view that draws a faint full ring with a pink arc on top, starting at twelve o'clock and
 * covering progress percent of the circle. setProgress clamps the value to 0..100 and asks for a
 * redraw.
 */
package io.agora.openlive.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise to the progress (0..100), for countdowns.
 */
public class RoundnessProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundnessProgressBar(Context context) {
        super(context);
    }

    public RoundnessProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side but at least 4 px, so a 120 px view gets a
        // 10 px ring.
        float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // Inset by half the stroke so the thick line stays inside the view bounds.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.parseColor("#55FFFFFF"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#FF3EAA"));
        // Starts at -90 degrees, the top of the ring. Progress 25 sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, paint);
    }
}
