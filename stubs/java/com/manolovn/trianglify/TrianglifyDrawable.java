// Stand-in for Trianglify (not served by any registry here): fills its bounds with a mesh of
// triangles, two a grid cell, coloured by the colour generator.
package com.manolovn.trianglify;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.manolovn.trianglify.generator.color.ColorGenerator;
import com.manolovn.trianglify.generator.point.RegularPointGenerator;

public class TrianglifyDrawable extends Drawable {

    private int cellSize = 100;
    private int variance = 50;
    private ColorGenerator colorGenerator;
    private RegularPointGenerator pointGenerator = new RegularPointGenerator();
    private PointF[][] points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public void setCellSize(int cellSize) {
        this.cellSize = cellSize;
        reset();
    }

    public void setVariance(int variance) {
        this.variance = variance;
        reset();
    }

    public void setColorGenerator(ColorGenerator colorGenerator) {
        this.colorGenerator = colorGenerator;
        invalidateSelf();
    }

    public void setPointGenerator(RegularPointGenerator pointGenerator) {
        this.pointGenerator = pointGenerator;
        reset();
    }

    private void reset() {
        points = null;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        reset();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (colorGenerator == null || bounds.isEmpty()) {
            return;
        }
        if (points == null) {
            points = pointGenerator.generate(bounds.width(), bounds.height(), cellSize, variance);
        }
        colorGenerator.setCount(2 * (points.length - 1) * (points[0].length - 1));
        for (int i = 0; i < points.length - 1; i++) {
            for (int j = 0; j < points[0].length - 1; j++) {
                triangle(canvas, points[i][j], points[i + 1][j], points[i][j + 1]);
                triangle(canvas, points[i + 1][j], points[i + 1][j + 1], points[i][j + 1]);
            }
        }
    }

    private void triangle(Canvas canvas, PointF a, PointF b, PointF c) {
        path.rewind();
        path.moveTo(a.x, a.y);
        path.lineTo(b.x, b.y);
        path.lineTo(c.x, c.y);
        path.close();
        paint.setColor(colorGenerator.nextColor());
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
