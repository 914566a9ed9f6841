// Stand-in for the host spreadsheet program's column information: for the whole sheet (widths in
// pixels, records) or for one column (its used rows and style).
package com.tf.cvcalc.doc;

public class ColumnInfo {
    private final Sheet sheet;
    private final int col;

    ColumnInfo(Sheet sheet, int col) {
        this.sheet = sheet;
        this.col = col;
    }

    public int getDefaultWidth() { return 64; }
    public Column getColumn(int c) { return sheet.columns.get(c); }

    public short getWidth(int c) {
        Column column = getColumn(c);
        return (short) (column != null ? column.width : getDefaultWidth());
    }

    public int getTotalWidth(int c1, int c2) {
        int sum = 0;
        for (int c = c1; c <= c2; c++) {
            sum += getWidth(c);
        }
        return sum;
    }

    public int getFirstRow() { return sheet.getFirstRow(col, col); }
    public int getLastRow() { return sheet.getLastRow(col, col); }
    public short getStyleIndex() { return sheet.getColumnStyleIndex(col); }
}
