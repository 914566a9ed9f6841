// Stand-in for the host spreadsheet program's table of the cells along a row: the size of the
// cell at each column index is that column's width in pixels.
package com.tf.cvcalc.doc;

public class RowTable {
    private final Sheet sheet;

    RowTable(Sheet sheet) { this.sheet = sheet; }

    public short getSize(int col) { return (short) new ColumnInfo(sheet, -1).getWidth(col); }
}
