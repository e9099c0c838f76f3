// Stand-in for Trianglify (not served by any registry here): a grid of points, each moved at
// random by up to half the variance (and at most half a cell) so the mesh stays unfolded.
package com.manolovn.trianglify.generator.point;

import android.graphics.PointF;

import java.util.Random;

public class RegularPointGenerator {

    private final Random random = new Random();

    // (columns + 1) x (rows + 1) points covering width x height, indexed [column][row]
    public PointF[][] generate(int width, int height, int cellSize, int variance) {
        int columns = width / cellSize + 1, rows = height / cellSize + 1;
        float jitter = Math.min(variance, cellSize) / 2f;
        PointF[][] points = new PointF[columns + 1][rows + 1];
        for (int i = 0; i <= columns; i++) {
            for (int j = 0; j <= rows; j++) {
                float dx = (i == 0 || i == columns) ? 0 : (random.nextFloat() * 2 - 1) * jitter;
                float dy = (j == 0 || j == rows) ? 0 : (random.nextFloat() * 2 - 1) * jitter;
                points[i][j] = new PointF(i * cellSize + dx, j * cellSize + dy);
            }
        }
        return points;
    }
}
