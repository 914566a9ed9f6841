// Stand-in for the host spreadsheet program's list of column records.
package com.tf.cvcalc.doc;

public class ColumnInfoList {
    private final Sheet sheet;

    ColumnInfoList(Sheet sheet) { this.sheet = sheet; }

    /** The information of a column that has a record, else null. */
    public ColumnInfo getColumnInfo(int col) {
        return sheet.columns.containsKey(col) ? new ColumnInfo(sheet, col) : null;
    }

    public int getCount() { return sheet.columns.size(); }
}
