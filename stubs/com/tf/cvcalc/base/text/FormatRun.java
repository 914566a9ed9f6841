// Stand-in for the host spreadsheet program's rich text run: the font from a character on.
package com.tf.cvcalc.base.text;

public class FormatRun {
    private final int start;
    private final short font;

    public FormatRun(int start, short font) {
        this.start = start;
        this.font = font;
    }

    public int getStart() { return start; }
    public short getFontIndex() { return font; }
}
