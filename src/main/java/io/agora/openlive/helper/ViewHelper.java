package io.agora.openlive.helper;

import android.os.Handler;
import android.widget.TextView;

import java.util.Random;

/**
 * Small view animations of the match screen.
 */
public class ViewHelper {

    private static final int SEARCH_TICK_MS = 300;

    /**
     * Counts the "people searched" number up on the text view, a few at each tick, until the
     * handler's callbacks are removed.
     */
    public static void startSearchAnimation(final Handler handler, final TextView textView) {
        if (handler == null || textView == null) {
            return;
        }
        final Random random = new Random();
        final int[] count = {1000 + random.nextInt(2000)};
        textView.setText(String.valueOf(count[0]));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                count[0] += 1 + random.nextInt(20);
                textView.setText(String.valueOf(count[0]));
                handler.postDelayed(this, SEARCH_TICK_MS);
            }
        }, SEARCH_TICK_MS);
    }
}
