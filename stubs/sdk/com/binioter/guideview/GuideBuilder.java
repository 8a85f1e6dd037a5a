// Stand-in for the GuideView library (com.binioter.guideview, not served by the registry): collects
// the target view, the dimming and the components, then makes the Guide.
package com.binioter.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {

    View targetView;
    int alpha = 255;
    int highTargetCorner;
    int highTargetPadding;
    OnVisibilityChangedListener onVisibilityChangedListener;
    final List<Component> components = new ArrayList<>();

    private boolean built;

    public GuideBuilder setTargetView(View targetView) {
        checkNotBuilt();
        this.targetView = targetView;
        return this;
    }

    /**
     * How dark the dimming is: 0 (clear) to 255 (black).
     */
    public GuideBuilder setAlpha(int alpha) {
        checkNotBuilt();
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be 0..255");
        }
        this.alpha = alpha;
        return this;
    }

    /**
     * Corner radius (dp) of the clear hole over the target.
     */
    public GuideBuilder setHighTargetCorner(int corner) {
        checkNotBuilt();
        this.highTargetCorner = corner;
        return this;
    }

    /**
     * Extra space (dp) left clear around the target.
     */
    public GuideBuilder setHighTargetPadding(int padding) {
        checkNotBuilt();
        this.highTargetPadding = padding;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        checkNotBuilt();
        this.onVisibilityChangedListener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        checkNotBuilt();
        components.add(component);
        return this;
    }

    public Guide createGuide() {
        built = true;
        return new Guide(this);
    }

    private void checkNotBuilt() {
        if (built) {
            throw new IllegalStateException("the guide has already been created");
        }
    }

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }
}
