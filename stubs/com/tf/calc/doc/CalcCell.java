// Stand-in for the host spreadsheet program's cell type of this name; the data is in CellEntry.
package com.tf.calc.doc;

import com.tf.cvcalc.doc.util.CellValue;

public class CalcCell extends CellValue {
    public CalcCell(int row, int col) {
        super(row, col);
    }
}
