package com.belrivex.dorvolio.dorvolio.widget.popup.option;

/**
 * Told which row of an option popup was tapped.
 */
public interface OnOptionClickListener {
    void onOptionClick(OptionItem item);
}
