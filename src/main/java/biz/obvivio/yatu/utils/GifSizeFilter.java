/*
 * A Matisse filter that reads only a GIF's header to check its pixel size, plus its file length.
 */
package biz.obvivio.yatu.utils;

import android.graphics.BitmapFactory;

import com.zhihu.matisse.filter.Filter;

import java.io.File;

/**
 * Refuses a GIF smaller than minWidth x minHeight pixels or larger than maxSize bytes; other
 * images pass.
 */
public class GifSizeFilter extends Filter {

    private int minWidth;
    private int minHeight;
    private int maxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSize) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSize;
    }

    @Override
    public boolean accept(File file) {
        // The extension check ignores case, so .GIF is checked too; every other name passes.
        if (!file.getName().toLowerCase().endsWith(".gif")) {
            return true;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; if decoding
        // fails they are -1, so the GIF is refused whenever a minimum is positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // maxSize is compared in bytes: with maxSize 5242880, a 6000000-byte GIF is refused.
        return options.outWidth >= minWidth && options.outHeight >= minHeight && file.length() <= maxSize;
    }
}
