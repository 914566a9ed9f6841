// Stand-in for the host spreadsheet program's token converter; the text tokens need no conversion.
package com.tf.cvcalc.doc.formula;

import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.CellRange;

public class FormulaConverter {

    public static byte[] convert(Book book, byte[] tokens, int fromSheet, int toSheet, CellRange range, int sheet,
            CellRange base) {
        return tokens;
    }
}
