// Stand-in for the maker's common utilities SDK (not available): toasts.
// The forms without a Context use the Application context held by the framework; every toast is shown on the main thread.
package com.quvideo.vivashow.library.commonutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dynamicload.framework.util.AppContextHolder;

public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(String message) {
        show(AppContextHolder.getContext(), message, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void show(final Context context, final String message, final int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, duration).show();
            }
        });
    }

    public static void showToast(Context context, String message, int duration) {
        show(context, message, duration);
    }

    public static void showMessage(String message) {
        show(message);
    }

    public static void showMessage(Context context, String message, int duration) {
        show(context, message, duration);
    }

    public static void showText(String message) {
        show(message);
    }

    /** The one-argument toast under the short name one caller uses. */
    public static void lh(String message) {
        show(message);
    }

    /** A toast with an icon above its text; the caller shows it. */
    public static Toast makeIconToast(Context context, String message, int drawableRes) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = DimenUtils.dp2px(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(context);
        icon.setImageResource(drawableRes);
        layout.addView(icon);
        TextView text = new TextView(context);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
