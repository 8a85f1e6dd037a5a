/*
 * Plain holder of view references for one item: a ConstraintLayout container, an icon and three
 * text views. It has no constructor, so callers must assign the fields before use.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ItemViewHolder {
    public ConstraintLayout container;
    public ImageView icon;
    public TextView firstText;
    public TextView secondText;
    public TextView tvName;
}
