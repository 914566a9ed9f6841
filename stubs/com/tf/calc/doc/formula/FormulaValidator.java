// Stand-in for the host spreadsheet program's formula check; text tokens are always writable.
package com.tf.calc.doc.formula;

import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.CellRange;

public class FormulaValidator {

    public static boolean isValid(Book book, byte[] tokens, int sheetIndex, CellRange range) {
        return tokens != null;
    }
}
