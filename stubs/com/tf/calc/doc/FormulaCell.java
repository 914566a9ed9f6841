// Stand-in for the host spreadsheet program's cell type of this name; the data is in CellEntry.
package com.tf.calc.doc;

public class FormulaCell extends CalcCell {
    public FormulaCell(int row, int col) {
        super(row, col);
    }
}
