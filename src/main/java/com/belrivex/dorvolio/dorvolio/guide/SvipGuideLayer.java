/*
 * Supplies the SVIP guide overlay for the guideview library. getView inflates a static layout with
 * no animation and passes any tap on it to the SvipClickCallback. Placement matches the other
 * guide layers, except for a 4 dp y offset converted to pixels for the current density.
 */
package com.belrivex.dorvolio.dorvolio.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.Component;
import com.dynamicload.framework.util.AppContextHolder;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.telritix.metu.R;

/**
 * @File：SvipGuideLayer
 * @Description：SVIP 引导
 */
public class SvipGuideLayer implements Component {

    public interface SvipClickCallback {
        void onClick();
    }

    private SvipClickCallback clickCallback;

    @Override
    public View getView(LayoutInflater inflater) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout
                .layout_guide_svip, null);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setClickCallback is called does nothing.
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
            }
        });
        return linearLayout;
    }

    public void setClickCallback(SvipClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return ScreenUtils.dpToPx(AppContextHolder.getContext(),4);
    }

    @Override
    public int getAnchor() {
        return 5;
    }

    @Override
    public int getFitPosition() {
        return 32;
    }
}
