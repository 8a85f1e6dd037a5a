/*
 * Builds a focusable popup of a fixed 351 by 75 dp from an inflated layout, shows it below the
 * given anchor with a horizontal offset chosen by layout direction, and returns the window so the
 * caller can dismiss it.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.dynamicload.framework.util.AppContextHolder;
import com.belrivex.dorvolio.common.util.LayoutDirectionUtils;
import com.telritix.metu.R;
import com.belrivex.dorvolio.common.util.ScreenUtils;

public class AnchorWorkPopupHelper {
    public static PopupWindow createAnchorWorkPopup(View anchorView) {
        View popupView = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.layout_anchorwork_qinmi, null);
        // 测量 popupView 的宽高
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The final true makes the window focusable, so it takes input focus while it is shown.
        PopupWindow popupWindow = new PopupWindow(
                popupView,
                ScreenUtils.dpToPx(AppContextHolder.getContext(), 351),
                ScreenUtils.dpToPx(AppContextHolder.getContext(), 75),
                true
        );

        // 设置 PopupWindow 的背景，此处设置为空，使背景透明
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        try {
            //检测布局是否为RTL布局
            if (LayoutDirectionUtils.isRtlLayout(AppContextHolder.getContext())) {
                // In right-to-left layouts the popup sits under the anchor with no offset on
                // either axis.
                popupWindow.showAsDropDown(anchorView, 0, ScreenUtils.dpToPx(AppContextHolder.getContext(), 0));
            } else {
                // Otherwise the x offset is the negated pixel value of -128 dp.
                popupWindow.showAsDropDown(anchorView, -ScreenUtils.dpToPx(AppContextHolder.getContext(), -128), ScreenUtils.dpToPx(AppContextHolder.getContext(), 0));
            }
        }catch (Exception e){

        }
        // Any exception thrown while showing is caught and ignored, and the window is returned
        // either way.
        return popupWindow;
    }
}
