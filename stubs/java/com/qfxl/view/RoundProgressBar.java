// Stand-in for RoundProgressBar (not served by any registry here): a countdown ring that runs for
// DURATION ms once started.
package com.qfxl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressBar extends View {

    static final int DURATION = 3000;
    static final int STEP = 100;

    private int elapsed;
    private int progress;
    private ProgressChangeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed += STEP;
            progress = Math.min(100, 100 * elapsed / DURATION);
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
            if (progress < 100) {
                handler.postDelayed(this, STEP);
            } else if (listener != null) {
                listener.onFinish();
            }
        }
    };

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void start() {
        stop();
        elapsed = 0;
        progress = 0;
        handler.postDelayed(tick, STEP);
    }

    // ends the countdown without onFinish
    public void stop() {
        handler.removeCallbacks(tick);
    }

    public void setProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.GRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        canvas.drawArc(oval, -90, 360 * (100 - progress) / 100f, false, paint);
    }

    public interface ProgressChangeListener {
        void onFinish();

        void onProgressChanged(int progress);
    }
}
