// Stand-in for the host spreadsheet program's table of a sheet's array formulas.
package com.tf.cvcalc.doc;

import java.util.ArrayList;

public class ArrayFormulaTable extends ArrayList<ArrayFormula> {

    /** The array formula whose range holds (row, col), or null. */
    public ArrayFormula get(int row, int col) {
        for (ArrayFormula f : this) {
            if (f.getRange().contains(row, col)) {
                return f;
            }
        }
        return null;
    }
}
