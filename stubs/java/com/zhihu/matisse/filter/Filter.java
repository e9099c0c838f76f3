// Stand-in for the Matisse image picker (not served by any registry here): a rule on the
// picked files.
package com.zhihu.matisse.filter;

import java.io.File;

/**
 * Matisse's own Filter instead checks a picked Item and returns an IncapableCause.
 */
public abstract class Filter {

    // false refuses the picked file
    public abstract boolean accept(File file);
}
