// Stand-in for the host spreadsheet program's table of row heights that were set (twips).
package com.tf.cvcalc.doc;

import java.util.HashMap;
import java.util.Map;

public class RowHeightTable {
    final Map<Integer, Short> heights = new HashMap<>();

    /** The height set for the row, or 0 when the row has the default height. */
    public short getHeight(int row) { return heights.getOrDefault(row, (short) 0); }

    public int getCount() { return heights.size(); }
}
