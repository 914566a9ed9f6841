// Stand-in for the host spreadsheet program's array formula as the calc sheet stores it.
package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellRange;

public class ArrayFormula extends com.tf.cvcalc.doc.ArrayFormula {

    public ArrayFormula(int sheetIndex, CellRange range, byte[] tokens, byte options) {
        super(range, tokens);
    }
}
