// Stand-in for GuideView (not served by any registry here): a dimmed overlay over the activity
// with a hole over the target view and each component's view beside it; a tap dismisses it.
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Guide {

    private final GuideBuilder builder;
    private ViewGroup parent;
    private MaskView mask;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    public void show(Activity activity) {
        parent = (ViewGroup) activity.getWindow().getDecorView();
        int[] origin = new int[2], target = new int[2];
        parent.getLocationInWindow(origin);
        builder.targetView.getLocationInWindow(target);
        RectF hole = new RectF(target[0] - origin[0], target[1] - origin[1],
                target[0] - origin[0] + builder.targetView.getWidth(),
                target[1] - origin[1] + builder.targetView.getHeight());
        hole.inset(-builder.padding, -builder.padding);
        mask = new MaskView(activity, hole);
        for (Component component : builder.components) {
            View view = component.getView(activity.getLayoutInflater());
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            float x = place(component.getAnchor() % 2 == 0, component.getAnchor() == 1,
                    component.getFitPosition(), hole.left, hole.right, view.getMeasuredWidth());
            float y = place(component.getAnchor() % 2 == 1, component.getAnchor() == 2,
                    component.getFitPosition(), hole.top, hole.bottom, view.getMeasuredHeight());
            view.setX(x + component.getXOffset());
            view.setY(y + component.getYOffset());
            mask.addView(view, new FrameLayout.LayoutParams(-2, -2));
        }
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        parent.addView(mask, new ViewGroup.LayoutParams(-1, -1));
        if (builder.listener != null) {
            builder.listener.onShown();
        }
    }

    /**
     * One axis of a component's place: across the side it is anchored to (before or after the
     * hole), or along it as the fit says.
     */
    private static float place(boolean along, boolean before, int fit, float start, float end, int size) {
        if (along) {
            return fit == 16 ? start : fit == 48 ? end - size : (start + end - size) / 2;
        }
        return before ? start - size : end;
    }

    public void dismiss() {
        if (mask != null && mask.getParent() != null) {
            parent.removeView(mask);
            if (builder.listener != null) {
                builder.listener.onDismiss();
            }
        }
    }

    private class MaskView extends FrameLayout {
        private final RectF hole;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, RectF hole) {
            super(context);
            this.hole = hole;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.argb(builder.alpha, 0, 0, 0));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRoundRect(hole, builder.corner, builder.corner, paint);
        }
    }
}
