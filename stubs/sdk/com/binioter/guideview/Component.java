// Stand-in for the GuideView library (com.binioter.guideview, not served by the registry): a view
// that a Guide shows beside its target. getAnchor says which side of the target (1 left, 2 right,
// 3 below, 4 above, 5 over it); getFitPosition how it lines up with the target along that side
// (16 start edges, 32 end edges, 48 centred); the offsets are in dp.
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
