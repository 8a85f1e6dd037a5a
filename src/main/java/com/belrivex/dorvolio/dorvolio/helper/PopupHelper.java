/*
 * Shows a small popup from the shared report layout, just below an anchor view and right-aligned
 * to it. showReportPopWindow opens the report screen through DorvolioService for the given ids.
 * showFriendPopWindow only shows the live_onetoone_has_been_report toast. Both dismiss the popup
 * after the tap.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.dorvolio.DorvolioService;
import com.telritix.metu.R;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.dynamicload.framework.context.AppContextHolder;

public class PopupHelper {

    public static void showReportPopWindow(View anchor, String id, String userId) {
        View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.layout_report_popwindow, null);
        // Measures with unspecified specs, but the popup itself uses the fixed 90 by 48 dp size
        // below.
        view.measure(0, 0);

        // The true flag makes the popup focusable, so it takes focus and input while shown.
        final PopupWindow mAddFriendPopupWindow = new PopupWindow(view, ScreenUtils.dpToPx(AppContextHolder.getContext(), 90),
                ScreenUtils.dpToPx(AppContextHolder.getContext(), 48), true);
        // A background drawable is set so the window can be dismissed by touches outside it.
        mAddFriendPopupWindow.setBackgroundDrawable(new ColorDrawable());
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the content id and the owning user id to the report screen.
                ServiceLocator.getService(DorvolioService.class)
                        .goReportActivity(id, userId);
                mAddFriendPopupWindow.dismiss();
            }
        });
        // The x offset of minus 90 dp plus the anchor width lines the popup's right edge up with
        // the anchor's right edge. For example, at 3x density 90 dp is 270 px, so a 300 px anchor
        // gives x = 30 px. The popup sits 8 dp below the anchor.
        mAddFriendPopupWindow.showAsDropDown(anchor, -ScreenUtils.dpToPx(AppContextHolder.getContext(), 90) + anchor.getWidth(), ScreenUtils.dpToPx(AppContextHolder.getContext(), 8));
    }
    public static void showFriendPopWindow(View anchor) {
        View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.layout_report_popwindow, null);
        view.measure(0, 0);

        final PopupWindow mAddFriendPopupWindow = new PopupWindow(view, ScreenUtils.dpToPx(AppContextHolder.getContext(), 90),
                ScreenUtils.dpToPx(AppContextHolder.getContext(), 48), true);
        mAddFriendPopupWindow.setBackgroundDrawable(new ColorDrawable());
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No report is sent here, only the toast.
                ToastUtils.show(R.string.live_onetoone_has_been_report);
                mAddFriendPopupWindow.dismiss();
            }
        });
        mAddFriendPopupWindow.showAsDropDown(anchor, -ScreenUtils.dpToPx(AppContextHolder.getContext(), 90) + anchor.getWidth(), ScreenUtils.dpToPx(AppContextHolder.getContext(), 8));
    }
}
