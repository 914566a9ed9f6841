// Stand-in for the host spreadsheet program's colour model of a book's palette.
package com.tf.cvcalc.base.format;

import java.awt.Color;

public class ColorPalette {
    private final int[] colors;

    public ColorPalette(int[] colors) {
        this.colors = colors;
    }

    public Color getColor(byte index) { return new Color(colors[index]); }
}
