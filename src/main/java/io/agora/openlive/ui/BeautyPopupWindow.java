/*
 * Builds a bottom panel in code rather than from a layout file: a translucent vertical box with a
 * title and a 0..100 slider. The slider's position is read from and written to the shared engine
 * preferences under PREF_BEAUTY_LEVEL. The level is saved on each user drag, so it is already
 * stored whenever the window closes.
 */
package io.agora.openlive.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import io.agora.openlive.utils.PreferenceUtil;

/**
 * Bottom panel with a slider for the beauty level (0..100), kept in the engine preferences.
 */
public class BeautyPopupWindow extends PopupWindow {

    public static final String PREF_BEAUTY_LEVEL = "pref_beauty_level";

    public BeautyPopupWindow(Activity activity) {
        super(activity);
        final SharedPreferences preferences = PreferenceUtil.getPreferences(activity);
        // Converts 16dp to pixels for this screen's density, for example 48 px on a display with
        // density 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        // An alpha of 0xCC (204 of 255) makes the black background about 80% opaque.
        content.setBackgroundColor(Color.argb(0xCC, 0, 0, 0));

        TextView title = new TextView(activity);
        title.setText("Beauty");
        title.setTextColor(Color.WHITE);
        content.addView(title);

        SeekBar seekBar = new SeekBar(activity);
        seekBar.setMax(100);
        // 50 is the level until the user first moves the slider.
        seekBar.setProgress(preferences.getInt(PREF_BEAUTY_LEVEL, 50));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user are saved. Progress set from code is not written
                // back.
                if (fromUser) {
                    // apply() writes asynchronously, and a drag writes once for each step of
                    // progress.
                    preferences.edit().putInt(PREF_BEAUTY_LEVEL, progress).apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        content.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background with outside touches enabled lets a tap outside the panel
        // dismiss it, and focusable lets the window take key events such as back.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
