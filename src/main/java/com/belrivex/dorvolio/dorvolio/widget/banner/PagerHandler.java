package com.belrivex.dorvolio.dorvolio.widget.banner;

import android.os.Handler;
import android.os.Looper;

/**
 * The banner's auto-play timer, on the main thread.
 */
public class PagerHandler extends Handler {

    public PagerHandler() {
        super(Looper.getMainLooper());
    }
}
