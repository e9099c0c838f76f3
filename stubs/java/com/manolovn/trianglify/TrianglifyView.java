// Stand-in for Trianglify (not served by any registry here): a view showing a TrianglifyDrawable.
package com.manolovn.trianglify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TrianglifyView extends View {

    private final TrianglifyDrawable drawable = new TrianglifyDrawable();

    public TrianglifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(drawable);
    }

    public TrianglifyDrawable getDrawable() {
        return drawable;
    }
}
