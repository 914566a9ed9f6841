// Stand-in for the host spreadsheet program's reference adjuster; the text tokens stay as they are.
package com.tf.cvcalc.doc.formula;

import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Sheet;

public class FormulaAdjuster {

    public static byte[] adjust(Book book, byte[] tokens, int fromSheet, int toSheet, CellRange range, int sheet,
            Sheet target) {
        return tokens;
    }
}
