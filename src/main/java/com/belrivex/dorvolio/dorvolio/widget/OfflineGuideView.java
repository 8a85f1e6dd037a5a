/*
 * Inflates the dialog layout and adds one inflated row per anchor read from the arguments, wiring
 * each row's call button to call. call captures the activity and dismisses the dialog. If that
 * activity is still alive, it then hands the anchor's vsid and the FROM tag to the IArgoraService
 * found through ServiceLocator.
 */
package com.belrivex.dorvolio.dorvolio.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.home.data.AnchorShowItem;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.locator.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown when the anchor a user called is offline: lists the anchors the server offers instead
 * (avatar, name, age, price). Calling one closes the dialog and starts the same pre-call check as
 * a call from a profile. The anchors are kept in the arguments, so a recreated screen shows them
 * again; the dismiss listener, set by the caller, runs whenever this dialog goes away.
 */
public class OfflineGuideView extends DialogFragment {

    /**
     * Origin tag passed to CheckBeforeLianMai with each call started from this dialog.
     */
    static final String FROM = "FromMySelfCall";
    private static final String ANCHORS = "anchors";

    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Empty constructor the fragment system uses to recreate the dialog; the anchors then come
     * back from the saved arguments.
     */
    public OfflineGuideView() {
    }

    /**
     * Copies the list into an ArrayList, which is Serializable, so it can go into the arguments
     * bundle.
     */
    public OfflineGuideView(List<AnchorShowItem> anchors) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ANCHORS, new ArrayList<>(anchors));
        setArguments(arguments);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b5b_dialog_offline_guide, container, false);
        view.findViewById(R.id.b5b_iv_offline_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets closing work even after the activity has saved its
                // state.
                dismissAllowingStateLoss();
            }
        });
        LinearLayout list = view.findViewById(R.id.b5b_ll_offline_anchors);
        // requireArguments throws if the fragment was built with the empty constructor and never
        // given arguments.
        for (final AnchorShowItem anchor : (List<AnchorShowItem>) requireArguments().getSerializable(ANCHORS)) {
            View row = inflater.inflate(R.layout.b5b_item_offline_anchor, list, false);
            ImageLoader.loadImage((ImageView) row.findViewById(R.id.b5b_iv_anchor_avatar), anchor.getHeadImg());
            ((TextView) row.findViewById(R.id.b5b_tv_anchor_name)).setText(anchor.getNickName() + ", " + anchor.getAge());
            ((TextView) row.findViewById(R.id.b5b_tv_anchor_price)).setText(getString(R.string.b5b_offline_guide_price, anchor.getPrice()));
            row.findViewById(R.id.b5b_tv_anchor_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call(anchor);
                }
            });
            list.addView(row);
        }
        return view;
    }

    private void call(AnchorShowItem anchor) {
        // Taken before the dismiss, so the call still has an activity to start from.
        Activity activity = getActivity();
        dismissAllowingStateLoss();
        // Skips the call when there was no activity or the activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            ServiceLocator.getService(IArgoraService.class).CheckBeforeLianMai(activity, anchor.getVsid(), FROM, null);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The caller's listener runs after the dialog's own dismiss handling, whether the dialog
        // closed through the close button, a call or any other dismissal.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
