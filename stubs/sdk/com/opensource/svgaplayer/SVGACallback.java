// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer, not served by the registry): what an
// SVGAImageView reports while it plays. Every method does nothing unless overridden.
package com.opensource.svgaplayer;

public interface SVGACallback {

    default void onPause() {
    }

    default void onFinished() {
    }

    default void onRepeat() {
    }

    default void onStep(int frame, double percentage) {
    }
}
