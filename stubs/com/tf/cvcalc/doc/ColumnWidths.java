// Stand-in for the host spreadsheet program's column widths, in pixels.
package com.tf.cvcalc.doc;

public class ColumnWidths {
    private final ColumnInfo info;

    ColumnWidths(Sheet sheet) { info = new ColumnInfo(sheet, -1); }

    public int getWidth(int col) { return info.getWidth(col); }
    public int getWidth(int c1, int c2) { return info.getTotalWidth(c1, c2); }
}
