// Stand-in for MagicProgressWidget (not served by any registry here): a progress ring; percent
// runs from 0 to 1 and is animatable as the "percent" property.
package com.liulishuo.magicprogresswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.dreamtobe.percentsmoothhandler.ISmoothTarget;

public class MagicProgressCircle extends View implements ISmoothTarget {

    private float percent;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public MagicProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public float getPercent() {
        return percent;
    }

    @Override
    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    public void setSmoothPercent(float percent) {
        // This stub jumps straight to the value, while MagicProgressWidget's setSmoothPercent
        // eases the ring toward it over time.
        setPercent(percent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(30, 136, 229));
        canvas.drawArc(oval, -90, 360 * percent, false, paint);
    }
}
