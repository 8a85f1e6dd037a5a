/*
 * OptionListPopup keeps the items and style settings handed to it and reads them only when show()
 * builds the rows, so setItems, setTextSize, setDividerVisible and setOnItemClickListener take
 * effect only if called before show(). Each show() inflates fresh rows into a vertical white list,
 * puts a divider between neighbours and wraps the list in a new focusable PopupWindow. dismiss()
 * closes the window made by the latest show().
 */
package com.belrivex.dorvolio.dorvolio.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.widget.popup.option.OnOptionClickListener;
import com.belrivex.dorvolio.dorvolio.widget.popup.option.OptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A small menu shown below an anchor view: one row per {@link OptionItem}, built from the item
 * layout (its root, or its view with id b5b_option_text, is the row's TextView). A tap on a row
 * closes the menu and tells the listener which item was tapped.
 */
public class OptionListPopup {

    /**
     * The caller's list is copied into this one, so adding to or removing from the caller's list
     * later does not change the rows; the OptionItem objects themselves are shared.
     */
    private final List<OptionItem> items = new ArrayList<>();
    private Context context;
    private boolean showChecked;
    /**
     * Zero, the starting value, or any negative value leaves the text size set by the row layout.
     */
    private float textSizeSp;
    private boolean dividerVisible = true;
    private OnOptionClickListener listener;
    private PopupWindow popupWindow;

    /**
     * Layout of one row. Subclasses may give their own.
     */
    protected int getItemLayoutRes() {
        return R.layout.b5b_popup_option_item;
    }

    /**
     * @param showChecked whether rows marked checked are shown selected
     */
    public void setItems(Context context, List<OptionItem> items, boolean showChecked) {
        this.context = context;
        this.items.clear();
        this.items.addAll(items);
        this.showChecked = showChecked;
    }

    public void setTextSize(float textSizeSp) {
        this.textSizeSp = textSizeSp;
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
    }

    public void setOnItemClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // When setItems was never called, the anchor's context is used to build the views.
        if (context == null) {
            context = anchor.getContext();
        }
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < items.size(); i++) {
            // Dividers go only between rows, never before the first, so three items give two
            // dividers, each 1 px high and as wide as the list.
            if (i > 0 && dividerVisible) {
                View divider = new View(context);
                divider.setBackgroundColor(0x1F000000);
                list.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            list.addView(createRow(inflater, list, items.get(i)));
        }
        // A new window is made on every call and replaces the stored one, so dismiss() reaches
        // only the most recent popup.
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets outside touches and the back key close the focusable popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        // The popup sits just under the anchor's left edge, offset 4 dp down, converted to pixels
        // for the current screen.
        popupWindow.showAsDropDown(anchor, 0, ScreenUtils.dpToPx(context, 4));
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private View createRow(LayoutInflater inflater, ViewGroup parent, final OptionItem item) {
        View row = inflater.inflate(getItemLayoutRes(), parent, false);
        // When the layout root is not a TextView and has no view with that id, the row is still
        // added and clickable but shows no text, icon or checked style.
        TextView text = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.b5b_option_text);
        if (text != null) {
            text.setText(item.text);
            if (textSizeSp > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            }
            if (item.icon != null) {
                text.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            }
            // Because each row is inflated fresh, unchecked rows need no reset; the checked style
            // is applied only when showChecked was passed as true.
            if (showChecked && item.checked) {
                text.setSelected(true);
                text.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the listener runs, so the listener sees it already
                // dismissed.
                dismiss();
                if (listener != null) {
                    listener.onOptionClick(item);
                }
            }
        });
        return row;
    }
}
