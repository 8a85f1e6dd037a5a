/*
 * Draws its text with a linear gradient shader instead of a solid color. The start color, the
 * optional center color, the end color and the direction come from XML attributes. Each onDraw
 * rebuilds the gradient to span the measured view and then paints the text itself, centered by its
 * measured bounds.
 */
package com.belrivex.dorvolio.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dynamicload.framework.util.AppContextHolder;
import com.telritix.metu.R;

/**
 * 功能介绍:渐变色TextView
 */
public class ColorTextView extends TextView {
    private int startColor;//顶部或者左边颜色
    private int centerColor;//中间
    private int endColor;//底部或者右边颜色
    private boolean horizontal;//水平渐变模式还是垂直模式 true:水平

    private int viewWidth = 0;
    private int viewHeight = 0;
    private Rect textBounds = new Rect();
    private Paint mPaint;
    private LinearGradient gradient;


    public ColorTextView(Context context) {
        this(context, null);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        loadAttributes(context, attrs);
    }


    private void loadAttributes(Context context, AttributeSet attrs) {
        // With no attributes, as in the one-argument constructor, all three colors stay 0 and
        // horizontal stays false, so onDraw takes the vertical two-color branch.
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorTextView);
        startColor = a.getColor(R.styleable.ColorTextView_startColor,AppContextHolder.getContext().getResources().getColor(R.color.color_483CED));
        // -1 marks an absent center color, and onDraw then uses the two-color gradient. A center
        // color whose int value is -1 therefore cannot be shown.
        centerColor = a.getColor(R.styleable.ColorTextView_centerColor,-1);
        endColor = a.getColor(R.styleable.ColorTextView_endColor, AppContextHolder.getContext().getResources().getColor(R.color.color_483CED));
        horizontal = a.getBoolean(R.styleable.ColorTextView_is_horizontal,true);
        a.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();

        mPaint = getPaint();
        String textString = getText().toString();
        // The text bounds are measured only to center the text in the drawText call below.
        mPaint.getTextBounds(textString, 0, textString.length(), textBounds);
        if(horizontal){
            if(centerColor != -1){
                int[] colors=new int[]{startColor,centerColor,endColor};
                // The horizontal gradient spans the full view width, not just the text, and
                // repeats past it.
                gradient = new LinearGradient(0, 0, viewWidth, 0, colors, null,Shader.TileMode.REPEAT);
            }else{
                gradient = new LinearGradient(0, 0, viewWidth, 0, startColor, endColor, Shader.TileMode.REPEAT);
            }
        }else {
            if(centerColor != -1){
                int[] colors=new int[]{startColor,centerColor,endColor};
                // A vertical gradient spans the view height and clamps to its end colors outside
                // it.
                gradient = new LinearGradient(0, 0, 0, viewHeight, colors, null,Shader.TileMode.CLAMP);
            }else{
                gradient = new LinearGradient(0, 0, 0, viewHeight, startColor, endColor, Shader.TileMode.CLAMP);
            }
        }

        mPaint.setShader(gradient);
        // Integer math centers the text: in a 200px-wide view, 80px-wide text starts at x = 100 -
        // 40 = 60. y is the vertical middle plus half the text height, used as the baseline.
        canvas.drawText(textString, (getMeasuredWidth()/2 - textBounds.width() / 2),
                (getMeasuredHeight()/2 + textBounds.height()/2), mPaint);

    }



}
