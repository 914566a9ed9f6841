// Stand-in for the host spreadsheet program's cell type of this name; the data is in CellEntry.
package com.tf.cvcalc.doc.util;

public class Cell extends CellEntry {
    public Cell(int row, int col) {
        super(row, col);
    }
}
