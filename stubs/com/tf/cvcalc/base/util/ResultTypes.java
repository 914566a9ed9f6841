// Stand-in for the host spreadsheet program's formula result kinds.
package com.tf.cvcalc.base.util;

import com.tf.cvcalc.doc.util.CellEntry;

public class ResultTypes {

    public static boolean isNumeric(int resultType) { return resultType == CellEntry.NUMBER; }
}
