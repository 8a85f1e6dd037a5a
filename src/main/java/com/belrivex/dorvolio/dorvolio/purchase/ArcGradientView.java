/*
 * Draws a linear gradient, running from the top-left to the bottom-right corner, clipped to a very
 * large circle whose lowest point touches the view's bottom edge, so the painted region is the
 * view above a shallow arc. The constructor reads the two colors from XML attributes.
 * onSizeChanged rebuilds the geometry and the gradient for the new size. onDraw composites the
 * circle and the gradient in an offscreen layer.
 */
package com.belrivex.dorvolio.dorvolio.purchase;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.telritix.metu.R;

public class ArcGradientView extends View {
    private Point center;
    private Paint mPaint;
    private LinearGradient gradient;
    private RectF mRect = new RectF();
    private int mHeight;
    private int mWidth;
    private float radius;
    private int startColor;

    private int endColor;
    public ArcGradientView(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
        init();
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        center = new Point();
    }
    private void readAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ArcGradientView);
        // Each color falls back to its built-in default when the attribute is absent from the
        // layout.
        startColor = typedArray.getColor(R.styleable.ArcGradientView_p_arc_startColor, Color.parseColor("#00B272"));
        endColor = typedArray.getColor(R.styleable.ArcGradientView_p_arc_endColor, Color.parseColor("#9298FF"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mHeight = getHeight();
        mWidth = getWidth();

        // The radius is twice the width and the center sits one radius above the bottom, so the
        // circle's lowest point is exactly at y = height. For example, width 100 and height 50
        // give radius 200 and center (50, -150), and the circle crosses both side edges near y =
        // 43.6.
        radius = mWidth*2;

        mRect.left = 0;
        mRect.top = 0;
        mRect.right = mWidth;
        mRect.bottom = mHeight;

        center.x = mWidth/2;
        center.y = (int)(mHeight-radius);

        gradient = new LinearGradient(0,0, mWidth, mHeight, startColor, endColor, Shader.TileMode.MIRROR);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDraw(Canvas canvas) {

        // The offscreen layer makes SRC_IN compare against only the circle drawn here, not against
        // whatever lies behind the view.
        int saveCount = canvas.saveLayer(0,0,canvas.getWidth(),canvas.getHeight(),null,Canvas.ALL_SAVE_FLAG);
        canvas.drawCircle(center.x,center.y,radius,mPaint);

        // The gradient is kept only where the circle was drawn, leaving an arc at the bottom
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mPaint.setShader(gradient);
        canvas.drawRect(mRect, mPaint);

        // Clearing the mode lets the next frame's circle draw with normal compositing into its
        // fresh layer.
        mPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }
}
