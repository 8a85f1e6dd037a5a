/*
 * Runs its own timer on the main looper. Show resets the ring to 0 and posts a step every STEP_MS
 * that adds 1; at 100 the step closes the dialog instead of posting again. Dismiss clears every
 * pending step first, so closing the dialog from anywhere also stops the timer.
 */
package io.agora.openlive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrivex.dorvolio.common.util.ImageLoader;

import com.telritix.metu.R;
import io.agora.openlive.ui.RoundnessProgressBar;

/**
 * "You like her" card shown after a like in a random match: the anchor's head and name with a
 * ring that fills in about 2 s, then the dialog closes by itself. The caller acts on dismiss.
 */
public class LikeMatchDialog extends Dialog {

    /**
     * Ring fill time is 100 steps of this delay, so changing it changes the duration.
     */
    private static final int STEP_MS = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RoundnessProgressBar progressBar;

    public LikeMatchDialog(Activity activity, String headImg, String nickname) {
        super(activity);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_like, null, false);
        setContentView(contentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key cannot close it; only the timer or a direct dismiss call does.
        setCancelable(false);
        progressBar = contentView.findViewById(R.id.progress);
        ImageView headView = contentView.findViewById(R.id.iv_head);
        TextView nameView = contentView.findViewById(R.id.tv_nickname);
        // A null head URL leaves the image as the layout draws it.
        if (headImg != null) {
            ImageLoader.loadImage(headView, headImg);
        }
        nameView.setText(nickname);
    }

    @Override
    public void show() {
        // A second show while the dialog is visible would otherwise start a second timer chain and
        // double the fill rate.
        if (isShowing()) {
            return;
        }
        super.show();
        progressBar.setProgress(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progressBar.getProgress() + 1);
                if (progressBar.getProgress() < 100) {
                    handler.postDelayed(this, STEP_MS);
                } else {
                    dismiss();
                }
            }
        }, STEP_MS);
    }

    @Override
    public void dismiss() {
        // The null token removes every pending callback on this handler, and this dialog is the
        // only thing that posts to it.
        handler.removeCallbacksAndMessages(null);
        if (isShowing()) {
            super.dismiss();
        }
    }
}
