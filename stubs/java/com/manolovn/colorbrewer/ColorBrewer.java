// Stand-in for ColorBrewer (not served by any registry here): Cynthia Brewer's colour schemes,
// each given by three colours and stretched to any number of colours.
package com.manolovn.colorbrewer;

import android.graphics.Color;

public enum ColorBrewer {
    YlGn(0xf7fcb9, 0xaddd8e, 0x31a354), YlGnBu(0xedf8b1, 0x7fcdbb, 0x2c7fb8),
    GnBu(0xe0f3db, 0xa8ddb5, 0x43a2ca), BuGn(0xe5f5f9, 0x99d8c9, 0x2ca25f),
    PuBuGn(0xece2f0, 0xa6bddb, 0x1c9099), PuBu(0xece7f2, 0xa6bddb, 0x2b8cbe),
    BuPu(0xe0ecf4, 0x9ebcda, 0x8856a7), RdPu(0xfde0dd, 0xfa9fb5, 0xc51b8a),
    PuRd(0xe7e1ef, 0xc994c7, 0xdd1c77), OrRd(0xfee8c8, 0xfdbb84, 0xe34a33),
    YlOrRd(0xffeda0, 0xfeb24c, 0xf03b20), YlOrBr(0xfff7bc, 0xfec44f, 0xd95f0e),
    Purples(0xefedf5, 0xbcbddc, 0x756bb1), Blues(0xdeebf7, 0x9ecae1, 0x3182bd),
    Greens(0xe5f5e0, 0xa1d99b, 0x31a354), Oranges(0xfee6ce, 0xfdae6b, 0xe6550d),
    Reds(0xfee0d2, 0xfc9272, 0xde2d26), Greys(0xf0f0f0, 0xbdbdbd, 0x636363),
    PuOr(0xf1a340, 0xf7f7f7, 0x998ec3), BrBG(0xd8b365, 0xf5f5f5, 0x5ab4ac),
    PRGn(0xaf8dc3, 0xf7f7f7, 0x7fbf7b), PiYG(0xe9a3c9, 0xf7f7f7, 0xa1d76a),
    RdBu(0xef8a62, 0xf7f7f7, 0x67a9cf), RdGy(0xef8a62, 0xffffff, 0x999999),
    RdYlBu(0xfc8d59, 0xffffbf, 0x91bfdb), Spectral(0xfc8d59, 0xffffbf, 0x99d594),
    RdYlGn(0xfc8d59, 0xffffbf, 0x91cf60);

    private final int[] base;

    ColorBrewer(int... base) {
        this.base = base;
    }

    // exactly count colours running through the scheme from its first to its last
    public int[] getColorPalette(int count) {
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            float position = count == 1 ? 0 : i * (base.length - 1f) / (count - 1);
            int low = Math.min((int) position, base.length - 2);
            float t = position - low;
            int a = base[low], b = base[low + 1];
            colors[i] = Color.rgb(mix(a >> 16, b >> 16, t), mix(a >> 8, b >> 8, t), mix(a, b, t));
        }
        return colors;
    }

    private static int mix(int a, int b, float t) {
        return Math.round((a & 0xff) + ((b & 0xff) - (a & 0xff)) * t);
    }
}
