// Stand-in for GuideView (not served by any registry here): a view shown beside the highlighted
// target. Anchor: 1 left, 2 top, 3 right, 4 bottom of the target; fit: 16 start, 32 center,
// 48 end along that side.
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
