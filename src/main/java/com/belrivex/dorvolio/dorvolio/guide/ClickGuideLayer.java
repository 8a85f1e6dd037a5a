/*
 * Supplies one overlay layer for the guideview library. getView inflates the click-guide layout,
 * starts clickseegirl.svga in its svga_popular view, and passes any tap on the whole layout to the
 * registered callback. The library reads the offset, anchor and fit-position methods to place the
 * layer; both offsets are zero.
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
 * @File：ClickGuideLayer
 * @Description：点击引导
 */
public class ClickGuideLayer implements Component {

    public interface ClickCallback {
        void onClick();
    }

    /**
     * Typed as SlideGuideLayer's callback interface, so callers of setClickCallback pass that type
     * rather than the nested ClickCallback.
     */
    private SlideGuideLayer.SlideClickCallback clickCallback;

    @Override
    public View getView(LayoutInflater inflater) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout
                .layer_anchorpopularclickguide, null);
        SVGAImageView svgaImageView = (SVGAImageView)linearLayout.findViewById(R.id.svga_popular);
        SvgaLoader.loadSvgaFromUrlString(AppContextHolder.getContext() ,"clickseegirl.svga",svgaImageView);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until setClickCallback is called, and a tap before then does nothing.
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
            }
        });
        return linearLayout;
    }

    /**
     * May be set before or after getView runs, since the listener reads the field at tap time.
     */
    public void setClickCallback(SlideGuideLayer.SlideClickCallback clickCallback) {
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

    /**
     * The anchor and fit-position values go to the guide library unchanged; the other guide layers
     * here return the same pair.
     */
    @Override
    public int getAnchor() {
        return 5;
    }

    @Override
    public int getFitPosition() {
        return 32;
    }
}
