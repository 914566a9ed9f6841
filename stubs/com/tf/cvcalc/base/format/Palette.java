// Stand-in for the host spreadsheet program's palette of a book: RGB values by index.
package com.tf.cvcalc.base.format;

public class Palette {
    private final int[] colors;

    public Palette(int[] colors) {
        this.colors = colors;
    }

    public int getColor(byte index) { return colors[index]; }
    public void setColor(byte index, int rgb) { colors[index] = rgb; }
}
