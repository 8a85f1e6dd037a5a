/*
 * Builds one TextView per item in setLabels, taking each label's text from a LabelTextProvider. It
 * arranges the labels left to right and starts a new row when the next label would pass the inner
 * width. onMeasure and onLayout use the same wrap test, so the measured height matches the
 * laid-out rows. Selected labels show a pink background; a tap changes the selection and then
 * reports to the click listener.
 */
package com.belrivex.dorvolio.dorvolio.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Labels laid out in wrapping rows; a tap selects a label (and unselects the others) or unselects
 * it again.
 */
public class LabelsView extends ViewGroup {

    /**
     * Supplies the text for the label at a position; it also receives the TextView, so it can
     * style the label before the text is set.
     */
    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    private OnLabelClickListener clickListener;

    public LabelsView(Context context) {
        super(context);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Discards all earlier labels, and any selection with them, before adding one label per list
     * entry in list order.
     */
    public <T> void setLabels(final List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        int padding = dp(8);
        for (int i = 0; i < labels.size(); i++) {
            final TextView label = new TextView(getContext());
            final int position = i;
            label.setPadding(padding * 2, padding, padding * 2, padding);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.BLACK);
            label.setText(provider.getLabelText(label, i, labels.get(i)));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is read before clearAllSelect, so tapping a selected label
                    // leaves every label unselected; the listener is called in both cases.
                    boolean select = !label.isSelected();
                    clearAllSelect();
                    label.setSelected(select);
                    label.setBackgroundColor(select ? Color.parseColor("#FFD6EC") : Color.TRANSPARENT);
                    if (clickListener != null) {
                        clickListener.onLabelClick(label, labels.get(position), position);
                    }
                }
            });
            addView(label);
        }
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.clickListener = listener;
    }

    public void clearAllSelect() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
            getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Adds selections without clearing the others or calling the listener; positions outside
     * 0..childCount-1 are ignored.
     */
    public void setSelects(int... positions) {
        for (int position : positions) {
            if (position >= 0 && position < getChildCount()) {
                getChildAt(position).setSelected(true);
                getChildAt(position).setBackgroundColor(Color.parseColor("#FFD6EC"));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Wraps only when the row already holds a label, so a label wider than the row gets a
            // row to itself instead of leaving an empty row. Example at 300 px: widths 120, 120
            // and 100 give a first row of 240; the third label would bring it to 340, so it starts
            // a second row.
            if (lineWidth > 0 && lineWidth + child.getMeasuredWidth() > maxWidth) {
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Adds the height of the last row, which the loop never closes, plus the vertical padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Uses the same wrap test as onMeasure, counted from the left padding, so rows break
            // at the same labels.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
