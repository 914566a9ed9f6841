// Stand-in for the host spreadsheet program's column record: width in pixels, style, options.
package com.tf.cvcalc.doc;

public class Column {
    final int width;
    private final short style;

    public Column(int width, short style) {
        this.width = width;
        this.style = style;
    }

    public short getStyleIndex() { return style; }
    /** Option bits of the column; 1 when it is hidden (width 0). */
    public int getOptions() { return width == 0 ? 1 : 0; }
}
