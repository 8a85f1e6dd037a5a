/*
 * Supplies the status guide overlay for the guideview library. getView inflates the video-status
 * layout, shows or hides the free badge from the constructor flag, starts statusguide.svga, and
 * passes any tap to the StatusClickCallback. It is placed like the other guide layers, except that
 * getYOffset shifts it by minus 2 dp on the y axis.
 */
package com.belrivex.dorvolio.dorvolio.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.binioter.guideview.Component;
import com.dynamicload.framework.util.AppContextHolder;
import com.opensource.svgaplayer.SVGAImageView;
import com.belrivex.dorvolio.common.svga.SvgaLoader;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.telritix.metu.R;

/**
 * @File：StatusGuideLayer
 * @Description：状态引导
 */
public class StatusGuideLayer implements Component {


    /**
     * Fixed at construction and read each time getView builds the view.
     */
    boolean showFreeBadge;

    public StatusGuideLayer(boolean showFreeBadge) {
        this.showFreeBadge = showFreeBadge;
    }

    public interface StatusClickCallback {
        void onClick();    
    }

    private StatusClickCallback clickCallback;

    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout
                .layer_videostatusguide, null);
        SVGAImageView svgaImageView = (SVGAImageView) view.findViewById(R.id.svga_popular);
        View ivFree = view.findViewById(R.id.iv_free);
        // GONE rather than INVISIBLE, so a hidden badge takes no layout space.
        ivFree.setVisibility(showFreeBadge ? View.VISIBLE : View.GONE);
        SvgaLoader.loadSvgaFromUrlString(AppContextHolder.getContext(), "statusguide.svga", svgaImageView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until setClickCallback is called, and a tap before then does nothing.
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
            }
        });
        return view;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        // Converted with the app context on each call, so the pixel offset follows the device
        // density.
        return - ScreenUtils.dpToPx(AppContextHolder.getContext() ,2);
    }

    @Override
    public int getAnchor() {
        return 5;
    }

    @Override
    public int getFitPosition() {
        return 32;
    }

    public void setClickCallback(StatusClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }
}
