// Stand-in for the host spreadsheet program's table of row heights that were set (twips).
package com.tf.cvcalc.doc;

import java.util.HashMap;
import java.util.Map;

public class RowHeightTable {
    final Map<Integer, Short> heights = new HashMap<>();

    /** The row's height: the one set for it, or the sheet's default height (255). */
    public short getHeight(int row) { return heights.getOrDefault(row, (short) 255); }

    public int getCount() { return heights.size(); }
}
