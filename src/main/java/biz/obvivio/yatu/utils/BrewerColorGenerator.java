/*
 * Supplies the trianglify generator with colors from a ColorBrewer palette. setCount fetches a
 * palette for the requested count and resets the cursor, and each nextColor then returns the next
 * entry in order.
 */
package biz.obvivio.yatu.utils;

import com.manolovn.colorbrewer.ColorBrewer;
import com.manolovn.trianglify.generator.color.ColorGenerator;

public class BrewerColorGenerator implements ColorGenerator {

    private int[] colors;

    private int index = 0;

    private ColorBrewer palette;

    public BrewerColorGenerator(ColorBrewer palette) {
        this.palette = palette;
    }

    @Override
    public void setCount(int i) {
        colors = palette.getColorPalette(i);
        index = 0;
    }

    @Override
    public int nextColor() {
        // Throws if called before setCount, or more times than the array holds.
        return colors[index++];
    }
}
