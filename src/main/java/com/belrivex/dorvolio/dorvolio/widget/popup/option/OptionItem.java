package com.belrivex.dorvolio.dorvolio.widget.popup.option;

import android.graphics.drawable.Drawable;

/**
 * One row of an {@link com.belrivex.dorvolio.dorvolio.widget.popup.OptionListPopup}: the text
 * shown, the tag the click listener tells rows apart by, an optional icon, and whether the row is
 * shown as the checked one.
 */
public class OptionItem {

    public String text;
    public String tag;
    public Drawable icon;
    public boolean checked;

    public OptionItem(String text, String tag, Drawable icon, boolean checked) {
        this.text = text;
        this.tag = tag;
        this.icon = icon;
        this.checked = checked;
    }
}
