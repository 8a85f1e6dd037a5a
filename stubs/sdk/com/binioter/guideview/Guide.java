// Stand-in for the GuideView library (com.binioter.guideview, not served by the registry): an
// overlay over the whole activity window that dims everything but the target view, shows the
// components next to the target and reports when it is shown and dismissed. A tap on the overlay
// outside the components dismisses it.
package com.binioter.guideview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Guide {

    private final GuideBuilder config;
    private MaskView maskView;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    public void show(Activity activity) {
        if (maskView != null) {
            return;
        }
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        float density = activity.getResources().getDisplayMetrics().density;
        maskView = new MaskView(activity, config.alpha, config.highTargetCorner * density);
        maskView.setTarget(targetRect(root, density));
        LayoutInflater inflater = activity.getLayoutInflater();
        for (Component component : config.components) {
            View view = component.getView(inflater);
            maskView.addComponent(view, component.getAnchor(), component.getFitPosition(),
                    Math.round(component.getXOffset() * density), Math.round(component.getYOffset() * density));
        }
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(maskView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (config.onVisibilityChangedListener != null) {
            config.onVisibilityChangedListener.onShown();
        }
    }

    public void dismiss() {
        if (maskView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) maskView.getParent();
        if (parent != null) {
            parent.removeView(maskView);
        }
        maskView = null;
        if (config.onVisibilityChangedListener != null) {
            config.onVisibilityChangedListener.onDismiss();
        }
    }

    /**
     * The target's bounds in the root's coordinates, grown by the padding; null without a target.
     */
    private int[] targetRect(ViewGroup root, float density) {
        View target = config.targetView;
        if (target == null) {
            return null;
        }
        int[] rootLocation = new int[2];
        int[] location = new int[2];
        root.getLocationInWindow(rootLocation);
        target.getLocationInWindow(location);
        int padding = Math.round(config.highTargetPadding * density);
        int left = location[0] - rootLocation[0] - padding;
        int top = location[1] - rootLocation[1] - padding;
        return new int[]{left, top, left + target.getWidth() + 2 * padding, top + target.getHeight() + 2 * padding};
    }
}
