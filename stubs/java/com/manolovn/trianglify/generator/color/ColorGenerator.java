// Stand-in for Trianglify (not served by any registry here): colours for the triangles.
package com.manolovn.trianglify.generator.color;

public interface ColorGenerator {

    // the number of colours that nextColor will be asked for
    void setCount(int count);

    int nextColor();
}
