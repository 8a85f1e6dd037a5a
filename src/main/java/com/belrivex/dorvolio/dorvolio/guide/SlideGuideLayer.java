/*
 * Supplies the slide-hint overlay layer for the guideview library. getView inflates the
 * slide-guide layout, starts popularguide.svga in its svga_popular view, and passes any tap on the
 * layout to the registered SlideClickCallback. Offsets are zero, and the anchor and fit-position
 * values match the other guide layers here, so the library places it the same way.
 */
package com.belrivex.dorvolio.dorvolio.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.Component;
import com.dynamicload.framework.util.AppContextHolder;
import com.opensource.svgaplayer.SVGAImageView;
import com.belrivex.dorvolio.common.svga.SvgaLoader;
import com.telritix.metu.R;

/**
 * @File：SlideGuideLayer
 * @Description：滑动引导
 */
public class SlideGuideLayer implements Component {

    /**
     * Also serves as the callback type of ClickGuideLayer.
     */
    public interface SlideClickCallback {
        void onClick();
    }

    private SlideClickCallback clickCallback;

    @Override
    public View getView(LayoutInflater inflater) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout
                .layer_anchorpopularslideguide, null);
        SVGAImageView svgaImageView = (SVGAImageView)linearLayout.findViewById(R.id.svga_popular);
        SvgaLoader.loadSvgaFromUrlString(AppContextHolder.getContext() ,"popularguide.svga",svgaImageView);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setClickCallback do nothing. The listener reads the field at tap
                // time, so the callback may be set after getView.
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
            }
        });
        return linearLayout;
    }

    public void setClickCallback(SlideClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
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
