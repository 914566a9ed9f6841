// Stand-in for the host spreadsheet program's formatter of selected ranges, in A1 notation.
package com.tf.cvcalc.doc;

public class ReferenceFormatter {

    public static String format(Workbook book, CellRange range, boolean r1c1, int baseRow, int baseCol) {
        return RangeReference.format(null, range, r1c1, baseRow, baseCol);
    }
}
